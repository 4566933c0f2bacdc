/*
 * Same adapter shape as the plain HTTP connection, but each construction first installs a default
 * SSL socket factory chosen by API level, then opens the URL. When the URL yields an
 * HttpsURLConnection a typed reference handles method, status, message and disconnect. Otherwise
 * these answer 200 or "OK", or do nothing. Headers and streams always go through the general
 * URLConnection.
 */
package app.net;

import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public final class SecureHttpConnection implements HttpConnection
{
  private URLConnection connection;
  private HttpsURLConnection httpsConnection;

  public SecureHttpConnection(String url, int mode)
    throws IOException
  {
    // setDefaultSSLSocketFactory is static, so every construction replaces the factory for all
    // HttpsURLConnections created afterwards in the process, not just this one.
    try
    {
      // Before API 16 a plain TLS context is used; newer devices get the TLSv1.2-only factory
      if (Build.VERSION.SDK_INT < 16)
      {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key and trust managers make the context use the platform defaults.
        sslContext.init(null, null, new SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
      }
      else
      {
        HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
      }
    }
    catch (Exception e)
    {
      // Any failure is only printed, and the connection is still opened with whichever default
      // factory was already installed.
      e.printStackTrace();
    }
    this.connection = new URL(url).openConnection();
    // An http URL yields a plain connection, so httpsConnection stays null and the fallbacks below
    // apply.
    if ((this.connection instanceof HttpsURLConnection))
      this.httpsConnection = ((HttpsURLConnection)this.connection);
    this.connection.setDoInput(true);
    // HTTPS connections are enabled for writing only when the output stream is opened, so a
    // GET stays a GET.
    this.connection.setDoOutput(this.httpsConnection == null);
  }

  public final InputStream openInputStream()
    throws IOException
  {
    return this.connection.getInputStream();
  }

  public final OutputStream openOutputStream()
    throws IOException
  {
    if (!this.connection.getDoOutput())
      this.connection.setDoOutput(true);
    return this.connection.getOutputStream();
  }

  public final void close()
  {
    if (this.httpsConnection != null)
      this.httpsConnection.disconnect();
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

  public final int getResponseCode()
    throws IOException
  {
    return this.httpsConnection != null ? this.httpsConnection.getResponseCode() : 200;
  }

  public final String getResponseMessage()
    throws IOException
  {
    return this.httpsConnection != null ? this.httpsConnection.getResponseMessage() : "OK";
  }

  public final void setRequestMethod(String method)
    throws ProtocolException
  {
    // No method is set in the constructor, so without this call an HttpsURLConnection keeps its
    // default GET.
    if (this.httpsConnection != null)
      this.httpsConnection.setRequestMethod(method);
  }

  public final void setRequestProperty(String key, String value)
  {
    this.connection.setRequestProperty(key, value);
  }
}
