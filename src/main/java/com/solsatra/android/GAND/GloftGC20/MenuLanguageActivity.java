/*
 * Shows the language picker and applies the chosen language. onCreate loads the saved language, or
 * the device language when none is saved. It dims every flag button and brightens the one that
 * matches languageCode, then attaches a touch listener to each flag. changeLanguage sets the
 * default Locale, updates the base context resources, stores the code through AppContext, and
 * moves on to LoadingActivity. The static languageCode, locale and configuration are shared with
 * applyLanguage, which both menu activities call from onResume. LogoActivity.justLaunched and
 * LogoActivity.languageMatched decide whether a back path is shown and what back does.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android.wrapper.IgpConfig;
import com.solsatra.android.wrapper.UiHelper;
import com.solsatra.android.wrapper.GameConfig;
import com.solsatra.android.wrapper.WindowFocusTracker;

import java.util.Locale;

public class MenuLanguageActivity extends Activity
{

	/**
	 * onBackPressed sets this just before starting MenuOptionActivity. MenuOptionActivity.onResume
	 * then opens its game-setting panel instead of the main option panel and clears the flag.
	 */
	public static boolean		returnToLanguageMenu	= false;

	private ImageButton			buttonEn;
	private ImageButton			buttonFr;
	private ImageButtonNew		backButton;
	private TextView			backText;
	private ImageButton			buttonTr;
	private ImageButton			buttonVi;
	private ImageButton			buttonBr;
	private ImageButton			buttonRu;
	private ImageButton			buttonId;
	private ImageButton			buttonIt;
	private ImageButton			buttonDe;
	private ImageButton			buttonSp;
	private ImageButton			buttonPl;
	private ImageButton			buttonTh;
	private ImageButton			buttonEs;
	private ImageButton			buttonAr;

	TextView					titleText;

	/**
	 * Static, so the value outlives this activity and applyLanguage can read it from other
	 * screens. "es_latam" is stored as "le", and onCreate turns "id" into "in".
	 */
	static String				languageCode			= "en";
	static Locale				locale;
	static Configuration		configuration;

	/**
	 * Only stores the code; nothing changes on screen or in resources until applyLanguage or
	 * changeLanguage runs.
	 */
	public static void setLanguageCode(String code)
	{
		languageCode = code;
	}

	/**
	 * Apply the selected language for the game
	 */
	public static void applyLanguage()
	{
		// Does nothing while LogoActivity.justLaunched is set or no context is registered, so a
		// first launch keeps the current locale.
		if (!LogoActivity.justLaunched && AppContext.getContext() != null)
		{
			// Same rewrite as in changeLanguage, so resources and updateButtonAlpha see one code.
			// For example, "ES_LATAM" lowercases to "es_latam" and becomes "le".
			if (languageCode.toLowerCase().equals("es_latam"))
			{
				languageCode = "le";
			}

			// The region comes from AppContext.getCountry(). For example, code "fr" with country
			// "CA" gives the locale fr_CA.
			locale = new Locale(languageCode, AppContext.getCountry());
			Locale.setDefault(locale);
			configuration = new Configuration();
			configuration.locale = locale;
			// Updates the resources of whatever activity AppContext has registered, which need not
			// be this one.
			AppContext.getActivity().getBaseContext().getResources().updateConfiguration(configuration, AppContext.getActivity().getBaseContext().getResources().getDisplayMetrics());

			AppContext.setLanguage(languageCode);
		}
	}

	/**
	 * Lowercases the stored value. "" is passed as the default, so when nothing is saved, checks
	 * such as equals("vi") are false.
	 */
	public static String getSavedLanguage()
	{
		return AppContext.getPreference("save_game_language", "", "com.solsatra.android.GAND.GloftGC20").toLowerCase();
	}

	/**
	 * Switches the game to the chosen language and continues to the loading screen
	 */
	void changeLanguage(String code)
	{
		// Records tz_param as "yes" on every language change, before the code is normalised.
		AppContext.savePreference("tz_param", "yes", AppContext.getContext().getPackageName());
		if (code.toLowerCase().equals("es_latam"))
		{
			code = "le";
		}
		languageCode = code;

		locale = new Locale(code, AppContext.getCountry());
		Locale.setDefault(locale);
		configuration = new Configuration();
		configuration.locale = locale;
		AppContext.getActivity().getBaseContext().getResources().updateConfiguration(configuration, AppContext.getActivity().getBaseContext().getResources().getDisplayMetrics());

		AppContext.setLanguage(code);
		// Runs after languageCode is assigned, so the newly chosen flag is the one brightened.
		updateButtonAlpha();
		SelectGameActivity.playSound(SelectGameActivity.confirmSound);
		// The title is read again after updateConfiguration so it picks up strings for the new
		// locale.
		titleText.setText(getString(R.string.language));

		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Sansation_Regular.ttf");
		// The font test uses the saved language, not the new code. Vietnamese falls back to the
		// system default below API N. The BNTV600 check runs second, so that model gets monospace
		// even when both conditions hold.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && getSavedLanguage().equals("vi"))
		{
			typeface = Typeface.DEFAULT;
		}

		if (Build.MODEL.contains("BNTV600") && getSavedLanguage().equals("vi"))
		{
			typeface = Typeface.MONOSPACE;
		}
		titleText.setTypeface(typeface);

		// On the first match, languageMatched is set and lifecycle tracking is suppressed before
		// leaving. Later changes only start LoadingActivity. Either way this activity finishes.
		if (!LogoActivity.languageMatched)
		{
			LogoActivity.languageMatched = true;
			startActivity(new Intent(this, LoadingActivity.class));
			SessionTracker.setLifecycleSuppressed();
			finish();
		}
		else
		{
			startActivity(new Intent(this, LoadingActivity.class));
			finish();
		}
	}

	/**
	 * Sets all fourteen flags to half opacity, then brightens at most one, because languageCode
	 * holds a single value across the three if-chains. Both "le" and "es_latam" light the ES
	 * button. "in", not "id", lights ID. A code that matches no button leaves every flag dimmed.
	 */
	final void updateButtonAlpha()
	{
		buttonEn.setAlpha(0.5f);
		buttonFr.setAlpha(0.5f);
		buttonVi.setAlpha(0.5f);
		buttonPl.setAlpha(0.5f);
		buttonTr.setAlpha(0.5f);
		buttonId.setAlpha(0.5f);
		buttonTh.setAlpha(0.5f);
		buttonIt.setAlpha(0.5f);
		buttonDe.setAlpha(0.5f);
		buttonEs.setAlpha(0.5f);
		buttonBr.setAlpha(0.5f);
		buttonAr.setAlpha(0.5f);
		buttonRu.setAlpha(0.5f);
		buttonSp.setAlpha(0.5f);

		if (languageCode.equals("en"))
		{
			buttonEn.setAlpha(1.0f);
		}
		else if (languageCode.equals("fr"))
		{
			buttonFr.setAlpha(1.0f);
		}

		if (languageCode.equals("vi"))
		{
			buttonVi.setAlpha(1.0f);
		}
		else if (languageCode.equals("tr"))
		{
			buttonTr.setAlpha(1.0f);
		}
		else if (languageCode.equals("pl"))
		{
			buttonPl.setAlpha(1.0f);
		}
		else if (languageCode.equals("in"))
		{
			buttonId.setAlpha(1.0f);
		}

		if (languageCode.equals("th"))
		{
			buttonTh.setAlpha(1.0f);
		}
		else if (languageCode.equals("it"))
		{
			buttonIt.setAlpha(1.0f);
		}
		else if (languageCode.equals("de"))
		{
			buttonDe.setAlpha(1.0f);
		}
		else if (languageCode.equals("es_latam") || languageCode.equals("le"))
		{
			buttonEs.setAlpha(1.0f);
		}
		else if (languageCode.equals("br"))
		{
			buttonBr.setAlpha(1.0f);
		}
		else if (languageCode.equals("ar"))
		{
			buttonAr.setAlpha(1.0f);
		}
		else if (languageCode.equals("ru"))
		{
			buttonRu.setAlpha(1.0f);
		}
		else if (languageCode.equals("sp"))
		{
			buttonSp.setAlpha(1.0f);
		}

	}

	@Override
	public void onBackPressed()
	{
		SelectGameActivity.playSound(SelectGameActivity.backSound);
		// Before any language has been matched, back only shows the goback toast and the user
		// stays here. After a match, it suppresses tracking, sets returnToLanguageMenu, opens
		// MenuOptionActivity and finishes through the default handler.
		if (!LogoActivity.languageMatched)
		{
			Toast.makeText(AppContext.getContext(), getString(R.string.goback), Toast.LENGTH_LONG).show();
		}
		else
		{
			SessionTracker.setLifecycleSuppressed();

			MenuLanguageActivity.returnToLanguageMenu = true;
			Intent intent = new Intent(MenuLanguageActivity.this, MenuOptionActivity.class);
			startActivity(intent);
			super.onBackPressed();
		}
	}

	@Override
	protected void attachBaseContext(Context newBase)
	{
		// Wraps the base context with the language AppContext holds, so resources are localised
		// from creation.
		super.attachBaseContext(LocaleUtils.wrap(newBase, AppContext.getLanguage()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		SelectGameActivity.enableImmersiveMode(this);

		// Without game config, the app restarts at the package's ".Start" activity in a fresh task
		// and this one finishes. The layout is never inflated, so the view fields stay null.
		if (!GameConfig.initialized)
		{
			Intent intent = new Intent();
			intent.setClassName(getPackageName(), getPackageName() + ".Start");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			onDestroy();
		}
		else
		{
			setContentView(R.layout.multi_game_language);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			AppContext.setActivity(this);
			titleText = (TextView) findViewById(R.id.textviewLanguageTitle);
			backText = (TextView) findViewById(R.id.tv_Back);

			Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Sansation_Regular.ttf");
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N && getSavedLanguage().equals("vi"))
			{
				typeface = Typeface.DEFAULT;
			}

			if (android.os.Build.MODEL.contains("BNTV600") && getSavedLanguage().equals("vi"))
			{
				typeface = Typeface.MONOSPACE;
			}

			titleText.setTypeface(typeface);
			backText.setTypeface(typeface);
			backButton = (ImageButtonNew) findViewById(R.id.buttonBack);
			backButton.setTargetView(backText);

			buttonEn = (ImageButton) findViewById(R.id.ibtn_EN);
			buttonFr = (ImageButton) findViewById(R.id.ibtn_FR);
			buttonIt = (ImageButton) findViewById(R.id.ibtn_IT);
			buttonDe = (ImageButton) findViewById(R.id.ibtn_DE);
			buttonSp = (ImageButton) findViewById(R.id.ibtn_SP);
			buttonBr = (ImageButton) findViewById(R.id.ibtn_BR);
			buttonRu = (ImageButton) findViewById(R.id.ibtn_RU);
			buttonTh = (ImageButton) findViewById(R.id.ibtn_TH);
			buttonTr = (ImageButton) findViewById(R.id.ibtn_TR);
			buttonPl = (ImageButton) findViewById(R.id.ibtn_PL);
			buttonVi = (ImageButton) findViewById(R.id.ibtn_VI);
			buttonId = (ImageButton) findViewById(R.id.ibtn_ID);
			buttonAr = (ImageButton) findViewById(R.id.ibtn_AR);
			buttonEs = (ImageButton) findViewById(R.id.ibtn_ES);

			// The saved preference comes first, then the device language. "id" is mapped to "in"
			// so that updateButtonAlpha can match it.
			languageCode = AppContext.getPreference("save_game_language", "", "com.solsatra.android.GAND.GloftGC20").toLowerCase();
			// default
			if (languageCode.equals(""))
			{
				languageCode = AppContext.getDeviceLanguage();
			}
			if (languageCode.equals("id"))
			{
				languageCode = "in";
			}

			updateButtonAlpha();

			buttonEn.setOnTouchListener(new MenuLanguageEnListener(this));
			buttonFr.setOnTouchListener(new MenuLanguageFrListener(this));
			buttonIt.setOnTouchListener(new MenuLanguageItListener(this));
			buttonDe.setOnTouchListener(new MenuLanguageDeListener(this));
			buttonSp.setOnTouchListener(new MenuLanguageSpListener(this));
			buttonBr.setOnTouchListener(new MenuLanguageBrListener(this));
			buttonRu.setOnTouchListener(new MenuLanguageRuListener(this));
			buttonTr.setOnTouchListener(new MenuLanguageTrListener(this));
			buttonVi.setOnTouchListener(new MenuLanguageViListener(this));
			buttonPl.setOnTouchListener(new MenuLanguagePlListener(this));
			buttonId.setOnTouchListener(new MenuLanguageInListener(this));
			buttonTh.setOnTouchListener(new MenuLanguageThListener(this));
			buttonEs.setOnTouchListener(new MenuLanguageLeListener(this));
			buttonAr.setOnTouchListener(new MenuLanguageArListener(this));
			backButton.setOnClickListener(new MenuLanguageBackListener(this));

			// The back button receives a click listener and a touch listener separately.
			backButton.setOnTouchListener(new MenuLanguageTouchListener(this));
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		SessionTracker.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The language is reapplied before the font scale is reset and IgpConfig.launch runs.
		// LanguageChecker then shows its warning when needsSave is true, and otherwise runs init.
		MenuLanguageActivity.applyLanguage();

		Configuration c = new Configuration();
		SelectGameActivity.resetFontScale(AppContext.getContext(), c);
		
		IgpConfig.launch();
		
		LanguageChecker languageChecker = LanguageChecker.getInstance();
		if (languageChecker.needsSave)
		{
			languageChecker.showLanguageWarning();
		}
		else
		{
			languageChecker.init();
		}

		SessionTracker.onResume();

		// On a first launch, back and its label are hidden, so picking a language is the only way
		// forward.
		if (LogoActivity.justLaunched)
		{
			backText.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
		}
		else
		{
			backText.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		// Focus-regained handling runs only when WindowFocusTracker reports a restore. Immersive
		// flags are reapplied only from KitKat on.
		boolean restored = WindowFocusTracker.onFocusChanged(hasFocus);
		if (restored)
		{
			UiHelper.onFocusRegained(this);
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
		{
			if (restored)
				SelectGameActivity.applyImmersiveFlags(this);
		}
	}
}
