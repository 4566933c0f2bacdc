/*
 * Writes log lines through Android's Log under one fixed tag: logDebug and D at debug level,
 * logError and logException at error level, the latter with the stack trace.
 */
package com.solsatra.android.GAND.GloftGC20;

import android.util.Log;

/**
 * Log output of the shell's network helpers.
 */
public final class Logger
{
	private static final String	TAG	= "GloftGC20";

	public static void logDebug(String message)
	{
		Log.d(TAG, message);
	}

	public static void D(String message)
	{
		Log.d(TAG, message);
	}

	public static void logError(String message)
	{
		Log.e(TAG, message);
	}

	public static void logException(Exception e)
	{
		Log.e(TAG, e.toString(), e);
	}
}
