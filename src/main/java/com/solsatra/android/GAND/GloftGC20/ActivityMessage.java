/*
 * Relaunches the package's Start activity as the root of a fresh task and finishes the held
 * activity.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * A message whose closing restarts the app from Start in a new task.
 */
final class ActivityMessage
{
	final Handler	handler	= new Handler(Looper.getMainLooper());
	Runnable		dismissRunnable;
	private Activity	activity;

	ActivityMessage(Activity activity)
	{
		this.activity = activity;
	}

	void restartApp()
	{
		Intent intent = new Intent();
		intent.setClassName(activity.getPackageName(), activity.getPackageName() + ".Start");
		// CLEAR_TASK only works together with NEW_TASK; with both, the old task's activities are
		// dropped and Start is left alone at its root.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}
}
