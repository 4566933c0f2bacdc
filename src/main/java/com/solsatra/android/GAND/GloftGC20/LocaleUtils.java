package com.solsatra.android.GAND.GloftGC20;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Wraps a context so that its resources load in the given language. A null or empty code leaves
 * the context as it is.
 */
public final class LocaleUtils
{
	public static ContextWrapper wrap(Context context, String language)
	{
		if (language != null && language.length() > 0)
		{
			Configuration config = new Configuration(context.getResources().getConfiguration());
			config.setLocale(new Locale(language));
			context = context.createConfigurationContext(config);
		}
		return new ContextWrapper(context);
	}
}
