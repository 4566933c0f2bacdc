/*
 * Subclass of PathFinder that passes findPath and initGrid unchanged to the superclass and exposes
 * the inherited pathBuffer through getIndices.
 */
package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

public final class SpriteRenderer extends PathFinder {
   @Override
   public final short[] getIndices() {
      // Returns the field itself, so a later findPath can change what callers hold.
      return this.pathBuffer;
   }

   @Override
   public final void findPath(int startX, int startY, int endX, int endY, int arg4, int arg5, int arg6, int arg7, int arg8) {
      super.findPath(startX, startY, endX, endY, arg4, arg5, arg6, arg7, arg8);
   }

   @Override
   public final void initGrid(int width, int height, byte[] data, int arg3, int arg4, int arg5, int arg6, int arg7) {
      super.initGrid(width, height, data, arg3, arg4, arg5, arg6, arg7);
   }
}
