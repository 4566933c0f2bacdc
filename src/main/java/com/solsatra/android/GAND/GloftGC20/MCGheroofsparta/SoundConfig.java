/*
 * Holds static switches and numbers used as settings. SoundQueueManager reads soundSystemEnabled,
 * threadEnabled, midiEnabled, seekEnabled, volumeControlEnabled, channelCount and volumeLevel.
 */
package com.solsatra.android.GAND.GloftGC20.MCGheroofsparta;

final class SoundConfig {
	
	public static boolean musicEnabled = true;
	public static boolean soundEnabled = true;
	/**
	 * SoundQueueManager sleeps 1000 / volumeLevel ms between polls, so 25 gives 40 ms, and the
	 * value must not be zero.
	 */
	public static int volumeLevel = 25;
	public static boolean hapticsEnabled = true;
	public static boolean debugEnabled = true;
	public static boolean networkEnabled = true;
	public static int keyLeftSoft = -6;
	public static int keyRightSoft = -7;
	public static int keyFire = -5;
	public static int keyUp = -1;
	public static int keyDown = -2;
	public static int keyLeft = -3;
	public static int keyRight = -4;
	public static int maxLevels = 8;
	public static int maxPlayers = 8;
	public static boolean soundSystemEnabled = true;
	/**
	 * SoundQueueManager copies this once when its class initializes, so later changes do not
	 * resize its channels.
	 */
	public static int channelCount = 3;
	public static boolean threadEnabled = true;
	public static boolean midiEnabled = true;
	public static boolean seekEnabled = true;
	public static boolean volumeControlEnabled = true;
	public static boolean loopEnabled = true;
	public static int maxDuration = 1200;
	
}
