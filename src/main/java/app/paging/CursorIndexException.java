/*
 * Final checked subtype of CursorException, built through the byte constructor with zero.
 */
package app.paging;

public final class CursorIndexException
  extends CursorException
{
  public CursorIndexException()
  {
    super((byte)0);
  }
}
