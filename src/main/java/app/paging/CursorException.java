/*
 * Checked base exception for cursor errors; the byte constructor stores nothing.
 */
package app.paging;

public class CursorException
  extends Exception
{
  public CursorException() {}
  
  public CursorException(byte tag) {}
}
