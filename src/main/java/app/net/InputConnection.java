/*
 * Joins ConnectionBase and OutputConnection and adds opening an input stream.
 */
package app.net;

import java.io.IOException;
import java.io.InputStream;

public abstract interface InputConnection extends ConnectionBase, OutputConnection
{
  public abstract InputStream openInputStream()
    throws IOException;
}
