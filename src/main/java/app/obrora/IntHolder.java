/*
 * Holds one public, mutable int that callers can share and change in place.
 */
package app.obrora;

public final class IntHolder {
   public int value;

   @Override
   public final boolean equals(Object o) {
      return false;
   }
}
