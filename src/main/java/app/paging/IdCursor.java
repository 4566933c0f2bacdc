/*
 * Contract for a cursor yielding int ids via next, plus an argument-free reset.
 */
package app.paging;

public interface IdCursor
{
  public abstract int next()
    throws ExhaustedException;
  
  public abstract void reset();
}
