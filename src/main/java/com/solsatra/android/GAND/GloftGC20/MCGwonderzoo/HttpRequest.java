/*
 * Runs one HTTP request on its own worker thread and leaves the outcome in public fields:
 * responseCode, responseMessage, date, responseHeaders, response, failed and error. execute waits
 * until no earlier request is busy, then resets state, builds url from base plus path and starts
 * the thread. run sets request properties, writes the body when post is set, records status,
 * message, date and the requested headers, and reads the body only on a 200 or 202 status. close
 * is the shared teardown called from both threads; the aborted flag makes it act once per request
 * and also tells run to stop early.
 */
package com.solsatra.android.GAND.GloftGC20.MCGwonderzoo;

import app.net.HttpConnection;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class HttpRequest implements Runnable
{
	private HttpConnection	connection;
	public int				responseCode;
	public long				date;
	public Exception		error;
	public String			responseMessage;
	private InputStream		inputStream;
	public Hashtable		responseHeaders;
	public boolean			failed;
	public String			response;
	/**
	 * Names of response headers to copy into responseHeaders; run empties it after each response,
	 * so it must be refilled before every request.
	 */
	Vector					headerNames;
	private String			contentType;
	/**
	 * True from execute until run finishes or close runs; execute polls it before starting another
	 * request.
	 */
	boolean					busy;
	boolean					aborted;
	Thread					worker;
	String					url;
	boolean					post;
	String					body;
	String					label;
	private boolean			urlEncoded;
	private OutputStream	output;

	/**
	 * Defaults to url-encoded mode, in which a POST body is sent with a "b=" prefix.
	 */
	public HttpRequest()
	{
		this(true);
	}

	public HttpRequest(boolean urlEncoded)
	{
		this.urlEncoded = urlEncoded;
		contentType = "application/x-www-form-urlencoded";
	}

	/**
	 * Clears failed and response after closing so a new request does not show the previous result.
	 */
	public final void reset()
	{
		close();
		failed = false;
		response = null;
	}

	/**
	 * Each close failure is stored in error instead of thrown, so the remaining streams still get
	 * closed; clearing busy at the end lets a waiting execute continue.
	 */
	public final synchronized void close()
	{
		if (!aborted)
		{
			aborted = true;
			if (connection != null)
			{
				if (inputStream != null)
				{
					try
					{
						synchronized (connection)
						{
							inputStream.close();
						}
					}
					catch (Exception e)
					{
						error = e;
					}
				}
				if (connection != null)
				{
					try
					{
						synchronized (connection)
						{
							connection.close();
						}
					}
					catch (Exception e)
					{
						error = e;
					}
				}
				if (output != null)
				{
					try
					{

						synchronized (output)
						{
							output.close();
						}
					}
					catch (Exception e)
					{
						error = e;
					}
				}
				output = null;
			}
			inputStream = null;
			connection = null;
			busy = false;
			worker = null;
		}
	}

	public final void execute(String base, String path)
	{
		post = false;
		// Polls busy every 50 ms, so a new request starts only after the previous one is closed.
		do
		{
			if (!busy)
				break;
			try
			{
				synchronized (this)
				{
					wait(50L);
				}
			}
			catch (Exception e)
			{
				error = e;
			}
		}
		while (true);
		reset();
		busy = true;
		// reset leaves aborted true, so it is re-armed here; otherwise run would stop at once and
		// close would do nothing.
		aborted = false;
		url = (new StringBuffer()).append(base).append(path).toString();
		failed = false;
		worker = new Thread(this);
		worker.start();
	}

	@Override
	public final void run()
	{
		// A missing url, or a POST without a body, fails at once without any connection work.
		if (url == null)
		{
			close();
			failed = true;
			busy = false;
		}
		else if (post && body == null)
		{
			close();
			failed = true;
			busy = false;
		}
		else
		{
			try
			{
				failed = false;
				if (aborted)
				{
					busy = false;
				}
				else
				{
					// no connection is opened, so the calls below throw and the request ends as failed
					connection = null;
					if (post)
						connection.setRequestMethod("POST");
					else
						connection.setRequestMethod("GET");
					connection.setRequestProperty("Connection", "close");
					if (post)
					{
						connection.setRequestProperty("Content-Type", contentType);
						String payload = body;
						// For example, body "x=1" is sent as "b=x=1" with Content-Length 5;
						// getBytes uses the platform default charset.
						if (urlEncoded)
							payload = (new StringBuffer("b=")).append(body).toString();
						byte payloadBytes[] = payload.getBytes();
						connection.setRequestProperty("Content-Length", String.valueOf(payloadBytes.length));
						output = connection.openOutputStream();
						output.write(payloadBytes, 0, payloadBytes.length);
						output.flush();
					}
					responseCode = connection.getResponseCode();
					responseMessage = connection.getResponseMessage();
					date = connection.getDate();
					if (headerNames != null && headerNames.size() > 0)
					{
						for (int i = 0; i < headerNames.size(); i++)
						{
							String name = (String) headerNames.elementAt(i);
							String value = connection.getHeaderField(name);
							if (value != null)
								responseHeaders.put(name, value);
						}

						headerNames.removeAllElements();
					}
					// Any other status, such as 204 or 404, marks the request failed and leaves
					// response null.
					if (responseCode != 200 && responseCode != 202)
					{
						close();
						failed = true;
						busy = false;
					}
					else if (aborted)
					{
						busy = false;
					}
					else
					{
						synchronized (connection)
						{
							inputStream = connection.openInputStream();
						}
						Thread.yield();
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						byte chunk[] = new byte[256];
						// Reads 256 bytes at a time until end of stream; aborted is checked before
						// every read, and returning there leaves response null.
						for (int byteReadCount = 0; byteReadCount != -1;)
						{
							if (aborted)
							{
								busy = false;
								return;
							}
							for (int l = 0; l < 256; l++)
								chunk[l] = 0;

							byteReadCount = inputStream.read(chunk, 0, 256);
							if (byteReadCount == -1)
								break;
							// only the bytes actually read are kept
							stream.write(chunk, 0, byteReadCount);
						}

						// Decodes the collected bytes with the platform default charset.
						response = stream.toString();
						stream.toByteArray();
					}
				}
			}
			catch (Exception e)
			{
				failed = true;
				busy = false;
				error = e;
			}
			finally
			{
				// Runs after every outcome, including the early return, so busy is cleared and
				// streams are released.
				close();
			}
		}
	}

	@Override
	public final String toString()
	{
		return (new StringBuffer()).append(label).append(": ").append(url).toString();
	}
}
