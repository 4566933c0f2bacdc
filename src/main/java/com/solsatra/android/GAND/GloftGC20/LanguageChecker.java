package com.solsatra.android.GAND.GloftGC20;

import com.solsatra.android.wrapper.AppContext;

/**
 * Keeps the saved language in step with the one the screens apply. init() compares the applied
 * code with a saved one; when they differ, the next resume saves it through
 * showLanguageWarning().
 */
public final class LanguageChecker
{
	private static LanguageChecker	instance;

	/** Set when the applied language is not the saved one yet. */
	public boolean					needsSave	= false;

	public static LanguageChecker getInstance()
	{
		if (instance == null)
		{
			instance = new LanguageChecker();
		}
		return instance;
	}

	public void init()
	{
		// Nothing saved yet means no language was picked; the checker then leaves it to the picker.
		String saved = MenuLanguageActivity.getSavedLanguage();
		needsSave = saved.length() > 0 && !MenuLanguageActivity.languageCode.equals(saved);
	}

	public void showLanguageWarning()
	{
		AppContext.setLanguage(MenuLanguageActivity.languageCode);
		needsSave = false;
	}
}
