package com.solsatra.android.GAND.GloftGC20;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One GET at a time on its own thread. Redirects are not followed, so a 302 leaves its body (the
 * target) in responseBody. inProgress stays true until the reply is in.
 */
final class HttpConnection implements Runnable
{
	volatile boolean	inProgress	= false;
	String				responseBody;
	int					responseCode;
	private String		url;

	void request(String base, String path)
	{
		url = base + path;
		responseBody = null;
		responseCode = 0;
		inProgress = true;
		new Thread(this).start();
	}

	@Override
	public void run()
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setInstanceFollowRedirects(false);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			responseCode = conn.getResponseCode();
			InputStream in = responseCode < 400 ? conn.getInputStream() : conn.getErrorStream();
			responseBody = in == null ? null : AutoUpdate.readStream(in);
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
		inProgress = false;
	}
}
