/*
 * Shared download settings. AutoUpdate.downloadUpdate overwrites downloadDirectory before each
 * request.
 */
package com.solsatra.android.GAND.GloftGC20;

public final class DownloadConfig
{
    public static boolean enabledFlag = false;
    public static String downloadDirectory = "/Android/data/com.solsatra.android/files/download/";
}
