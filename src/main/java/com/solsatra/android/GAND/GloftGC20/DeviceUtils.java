package com.solsatra.android.GAND.GloftGC20;

import android.os.Build;

import com.solsatra.android.wrapper.AppContext;

/**
 * Device facts for DeviceInfo.
 */
final class DeviceUtils
{
	/** Platform number of Android devices. */
	static final int	PLATFORM_ANDROID	= 4;

	static String getDeviceId()
	{
		return AppContext.getAndroidId();
	}

	static int getPlatform()
	{
		return PLATFORM_ANDROID;
	}

	/** "Android" followed by the release, e.g. "Android15"; DeviceInfo keeps the part after it. */
	static String getOsVersion()
	{
		return "Android" + Build.VERSION.RELEASE;
	}
}
