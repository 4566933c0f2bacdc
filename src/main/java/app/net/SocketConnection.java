package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Raw TCP socket; it offers only streams and close.
 */
public final class SocketConnection implements StreamConnection
{
  private Socket socket;

  // Expects a URL of the form "scheme://host:port"
  public SocketConnection(String paramString)
    throws IOException
  {
    int i = 3 + paramString.indexOf("://");
    int j = 1 + paramString.lastIndexOf(":");
    this.socket = new Socket(paramString.substring(i, j - 1), Integer.parseInt(paramString.substring(j)));
  }

  public final InputStream openInputStream()
    throws IOException
  {
    return this.socket.getInputStream();
  }

  public final OutputStream openOutputStream()
    throws IOException
  {
    return this.socket.getOutputStream();
  }

  public final void close()
    throws IOException
  {
    this.socket.close();
  }
}
