/*
 * Adapts a java.net URLConnection to HttpConnection. The constructor only creates the connection
 * object, and the exchange starts on the first stream, header or status call. When the URL yields
 * an HttpURLConnection, a typed reference is kept for method, status, message and disconnect.
 * Without it those calls answer 200 or "OK", or do nothing. Set request method and properties
 * before any such call, because URLConnection rejects them once connected.
 */
package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;

public final class PlainHttpConnection implements HttpConnection
{
  private URLConnection connection;
  private HttpURLConnection httpConnection;

  /**
   * The int argument is unused. Every connection is opened for reading; HTTP connections are
   * enabled for writing only when the output stream is opened.
   */
  public PlainHttpConnection(String url, int mode)
    throws IOException
  {
    // openConnection does not connect yet, and a malformed URL throws MalformedURLException, an
    // IOException, out of the constructor.
    this.connection = new URL(url).openConnection();
    if ((this.connection instanceof HttpURLConnection))
    {
      this.httpConnection = ((HttpURLConnection)this.connection);
      this.httpConnection.setRequestMethod("GET");
    }
    this.connection.setDoInput(true);
    this.connection.setDoOutput(this.httpConnection == null);
  }

  public final void close()
  {
    // Non-HTTP connections have nothing to disconnect, so close does nothing for them.
    if (this.httpConnection != null)
      this.httpConnection.disconnect();
  }

  public final long getDate()
  {
    return this.connection.getDate();
  }

  public final String getHeaderField(String name)
  {
    return this.connection.getHeaderField(name);
  }

  public final int getHeaderFieldInt(String name, int defaultValue)
  {
    return this.connection.getHeaderFieldInt(name, defaultValue);
  }

  // Non-HTTP connections report 200
  public final int getResponseCode()
    throws IOException
  {
    return this.httpConnection != null ? this.httpConnection.getResponseCode() : 200;
  }

  public final String getResponseMessage()
    throws IOException
  {
    // Pairs with the 200 above, so callers checking status see a success for non-HTTP URLs.
    return this.httpConnection != null ? this.httpConnection.getResponseMessage() : "OK";
  }

  public final InputStream openInputStream()
    throws IOException
  {
    return this.connection.getInputStream();
  }

  public final OutputStream openOutputStream()
    throws IOException
  {
    // setDoOutput is only accepted before connecting, so openOutputStream must come before
    // openInputStream or any header or status getter.
    if (!this.connection.getDoOutput())
      this.connection.setDoOutput(true);
    return this.connection.getOutputStream();
  }

  public final void setRequestMethod(String method)
    throws ProtocolException
  {
    if (this.httpConnection != null)
      this.httpConnection.setRequestMethod(method);
  }

  public final void setRequestProperty(String key, String value)
  {
    this.connection.setRequestProperty(key, value);
  }
}
