/*
 * Launches a JavaScript-enabled WebView activity in a new task, either as a plain browser
 * (openBrowser) or as a survey (openSurvey, which sets redirectMode), after turning on
 * SessionTracker's lifecycle suppression. Results are kept in static fields such as exitReason and
 * surveyResult. onCreate turns the saved menu language into languageIndex, the index into the
 * per-language string id arrays.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solsatra.android.wrapper.AppContext;

import java.util.Arrays;

/**
 * Full-screen WebView for the popups' "browser:" and "survey:" links. InGameWebViewClient routes
 * the page's own schemes; a survey ends on a redirectPrefix URL whose rest is kept as the result.
 */
public class InGameBrowserActivity extends Activity
{
	static final String[]	languageCodes			= { "en", "fr", "it", "de", "sp", "br", "ru", "th", "tr", "pl", "vi", "in", "ar", "le" };
	static int				languageIndex			= 0;
	/**
	 * Each entry holds browser_wait, so every language gets the same message.
	 */
	static final int[]		backPressedMessageIds	= new int[languageCodes.length];
	static
	{
		Arrays.fill(backPressedMessageIds, R.string.browser_wait);
	}

	static String			exitReason;
	static String			rewardData;
	/** What a survey sent back after redirectPrefix. */
	static String			surveyResult;

	static boolean			redirectMode			= false;
	static String			redirectPrefix			= "exit:";
	static String			injectedScript			= null;

	final int[]				okButtonLabelIds		= new int[languageCodes.length];
	final int[]				loadErrorMessageIds		= new int[languageCodes.length];

	boolean					ignorePageEvents		= false;
	ProgressDialog			loadingDialog;

	public static void openBrowser(String url)
	{
		redirectMode = false;
		start(url);
	}

	public static void openSurvey(String url)
	{
		redirectMode = true;
		start(url);
	}

	private static void start(String url)
	{
		Context context = AppContext.getContext();
		Intent intent = new Intent(context, InGameBrowserActivity.class);
		intent.putExtra("url", url);
		// The context from AppContext may not be an activity, and starting an activity from a
		// non-activity context requires NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SessionTracker.setLifecycleSuppressed();
		context.startActivity(intent);
	}

	static void setResponse(String data)
	{
		surveyResult = data;
	}

	static void openLink(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A URL that no installed app handles throws ActivityNotFoundException; it is swallowed so
		// the caller goes on.
		try
		{
			AppContext.getContext().startActivity(intent);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Arrays.fill(okButtonLabelIds, android.R.string.ok);
		Arrays.fill(loadErrorMessageIds, R.string.browser_load_error);
		// indexOf gives -1 for an unknown or null saved language, which falls back to 0, English.
		int index = Arrays.asList(languageCodes).indexOf(MenuLanguageActivity.getSavedLanguage());
		languageIndex = index < 0 ? 0 : index;
		// Cleared on every creation, so a reason left by an earlier browser session is not read as
		// this one's.
		exitReason = null;

		KeyForwardingWebView webView = new KeyForwardingWebView(this, this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new InGameWebViewClient(this));
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	/** The page's market and store links open in the app that handles them. */
	void openExternal(String url)
	{
		try
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		catch (Exception e)
		{
		}
	}

	void showLoading()
	{
		// Only the first call creates and shows the dialog; later calls do nothing while the field
		// is set.
		if (loadingDialog == null)
		{
			loadingDialog = new BackToastProgressDialog(this, this);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
		}
	}

	void hideLoading()
	{
		runOnUiThread(new DialogDismissTask2(this));
	}

	void exit()
	{
		hideLoading();
		finish();
	}
}
