/*
 * Global mutable switches for fast mode and vibration, plus minimum and maximum delay values.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmylifeinnewyork;

final class Settings
{
	public static boolean fastMode=true;
	public static boolean vibrateEnabled=true;
	public static int maxDelay = 25;
    public static int minDelay = 5;
}
