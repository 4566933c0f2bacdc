/*
 * An SSLSocketFactory wrapping the factory of a default-initialised TLS context. Every
 * createSocket overload delegates, then passes the result through enableTls12, while the
 * cipher-suite queries pass straight through. SecureHttpConnection installs it as the
 * HttpsURLConnection default on API 16 and up.
 */
package app.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class TlsSocketFactory extends SSLSocketFactory
{
  private SSLSocketFactory delegate;

  public TlsSocketFactory()
    throws KeyManagementException, NoSuchAlgorithmException
  {
    SSLContext context = SSLContext.getInstance("TLS");
    // Null key managers, trust managers and random source make the context use the platform
    // defaults.
    context.init(null, null, null);
    this.delegate = context.getSocketFactory();
  }

  // Restricts SSL sockets to TLSv1.2
  private static Socket enableTls12(Socket socket)
  {
    // Non-SSL sockets come back untouched. If TLSv1.2 is unsupported, setEnabledProtocols throws
    // IllegalArgumentException, which reaches the createSocket caller.
    if ((socket != null) && ((socket instanceof SSLSocket)))
      ((SSLSocket)socket).setEnabledProtocols(new String[] { "TLSv1.2" });
    return socket;
  }

  public final Socket createSocket(String paramString, int paramInt)
    throws IOException
  {
    return enableTls12(this.delegate.createSocket(paramString, paramInt));
  }

  public final Socket createSocket(String paramString, int paramInt1, InetAddress paramInetAddress, int paramInt2)
    throws IOException
  {
    return enableTls12(this.delegate.createSocket(paramString, paramInt1, paramInetAddress, paramInt2));
  }

  public final Socket createSocket(InetAddress paramInetAddress, int paramInt)
    throws IOException
  {
    return enableTls12(this.delegate.createSocket(paramInetAddress, paramInt));
  }

  public final Socket createSocket(InetAddress paramInetAddress1, int paramInt1, InetAddress paramInetAddress2, int paramInt2)
    throws IOException
  {
    return enableTls12(this.delegate.createSocket(paramInetAddress1, paramInt1, paramInetAddress2, paramInt2));
  }

  /**
   * Layers TLS over an already connected socket, and the boolean says whether closing the TLS
   * socket also closes that underlying one.
   */
  public final Socket createSocket(Socket paramSocket, String paramString, int paramInt, boolean paramBoolean)
    throws IOException
  {
    return enableTls12(this.delegate.createSocket(paramSocket, paramString, paramInt, paramBoolean));
  }

  public final String[] getDefaultCipherSuites()
  {
    return this.delegate.getDefaultCipherSuites();
  }

  public final String[] getSupportedCipherSuites()
  {
    return this.delegate.getSupportedCipherSuites();
  }
}
