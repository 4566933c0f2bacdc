/*
 * Activity that closes itself. onCreate finishes it when the launching intent's boolean extra,
 * keyed by Pt.getName(), is true. Every onPause finishes it as well, so it never survives leaving
 * the foreground.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.app.Activity;
import android.os.Bundle;

public class Nt extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The extra defaults to false, so an intent without it keeps the activity open until it is
		// paused.
		if (getIntent().getBooleanExtra(Pt.getInstance().getName(), false))
		{
			finish();
			onDestroy();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		finish();
		onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
}
