/*
 * Final checked subtype of CursorException, built through the byte constructor with zero.
 */
package app.paging;

public final class CursorLimitException
  extends CursorException
{
  public CursorLimitException()
  {
    super((byte)0);
  }
}
