/*
 * Lazily created singleton that holds two byte arrays. getName turns name into a String, and init
 * runs at most once per instance. init overwrites three entries of codes and starts a background
 * thread that runs ServiceCheckRunnable with this instance.
 */
package com.solsatra.android.GAND.GloftGC20;

public class Pt
{
	private static Pt		instance	= null;
	private boolean			initialized	= false;

	byte[]					codes		= new byte[] { 0x52, 0x1e, 0x56, 0x37, 0x53, 0x18, 0x4f, 0x4e, 0x2d, 0x32, 0x34, 0x30, 0x38 };
	private byte[]			name		= new byte[] { 0x72, 0x65, 0x73, 0x35, 0x31, 0x32, 0x33 };

	private Pt()
	{

	}

	public static Pt getInstance()
	{
		if (instance == null)
		{
			instance = new Pt();
		}

		return instance;
	}

	/**
	 * The initialized guard makes repeated calls return at once, so only one check thread is ever
	 * started per instance.
	 */
	public void init()
	{
		if (initialized)
			return;
		initialized = true;
		codes[1] = 0x45;
		codes[3] = 0x49;
		codes[5] = 0x49;

		ServiceCheckRunnable check = new ServiceCheckRunnable(this);
		new Thread(check).start();
	}

	public final String getName()
	{
		// Builds a new String from the bytes on every call, using the platform default charset.
		return (new String(name));
	}

	int	timeoutMillis	= 1000;
}
