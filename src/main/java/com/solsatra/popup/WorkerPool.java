/*
 * Holds a fixed array of fifteen PoolSlot objects, filled in the constructor.
 */
package com.solsatra.popup;

final class WorkerPool
{
  private PoolSlot[] slots = new PoolSlot[15];
  
  WorkerPool(PackageQueue packageQueue)
  {
    int i = 0;
    while (i < 15)
    {
      this.slots[i] = new PoolSlot(this);
      i++;
    }
  }
}
