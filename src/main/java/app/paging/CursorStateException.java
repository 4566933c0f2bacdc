/*
 * Final checked subtype of CursorException, built through the byte constructor with zero.
 */
package app.paging;

public final class CursorStateException
  extends CursorException
{
  public CursorStateException()
  {
    super((byte)0);
  }
}
