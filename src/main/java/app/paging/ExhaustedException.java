/*
 * Final CursorException subtype, the only checked exception IdCursor.next declares.
 */
package app.paging;

public final class ExhaustedException
  extends CursorException
{
  public ExhaustedException()
  {
    super((byte)0);
  }
}
