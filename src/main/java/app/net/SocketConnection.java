/*
 * Connects a TCP socket at construction and exposes its streams, and close closes the socket.
 */
package app.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class SocketConnection implements StreamConnection
{
  private Socket socket;

  // Expects a URL of the form "scheme://host:port"
  public SocketConnection(String url)
    throws IOException
  {
    int hostStart = 3 + url.indexOf("://");
    int portStart = 1 + url.lastIndexOf(":");
    this.socket = new Socket(url.substring(hostStart, portStart - 1), Integer.parseInt(url.substring(portStart)));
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
