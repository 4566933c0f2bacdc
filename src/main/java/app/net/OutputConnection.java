/*
 * Extends ConnectionBase with a method that opens an output stream.
 */
package app.net;

import java.io.IOException;
import java.io.OutputStream;

public abstract interface OutputConnection extends ConnectionBase
{
  public abstract OutputStream openOutputStream()
    throws IOException;
}
