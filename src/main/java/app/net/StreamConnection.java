package app.net;

/**
 * Connection that gives both an input and an output stream.
 */
public abstract interface StreamConnection extends InputConnection
{
}
