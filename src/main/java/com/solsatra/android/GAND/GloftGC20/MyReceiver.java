/*
 * On any broadcast, looks up the frameLayoutG view in SelectGameActivity.currentActivity when one
 * is set and discards the result. Any exception is caught and ignored, so onReceive never throws.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			if (SelectGameActivity.currentActivity != null)
			{
				SelectGameActivity.currentActivity.findViewById(R.id.frameLayoutG);
			}
		}
		catch (Exception e)
		{
		}
	}

}
