/*
 * Adds HTTP response data (date, header fields, numeric headers with a default, status code and
 * message) and setters for the request method and headers to InputConnection.
 */
package app.net;

import java.io.IOException;
import java.net.ProtocolException;

public abstract interface HttpConnection extends InputConnection
{
  public abstract long getDate();

  public abstract String getHeaderField(String paramString);

  public abstract int getHeaderFieldInt(String paramString, int paramInt);

  public abstract int getResponseCode() throws IOException;

  public abstract String getResponseMessage() throws IOException;

  public abstract void setRequestMethod(String paramString) throws ProtocolException;

  public abstract void setRequestProperty(String paramString1, String paramString2);
}
