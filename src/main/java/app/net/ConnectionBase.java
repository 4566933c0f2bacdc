package app.net;

import java.io.IOException;

/**
 * Any connection: it can only be closed.
 */
public abstract interface ConnectionBase
{
  public abstract void close()
    throws IOException;
}
