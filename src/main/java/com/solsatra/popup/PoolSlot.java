/*
 * An empty slot object; WorkerPool creates fifteen of them when it is constructed.
 */
package com.solsatra.popup;

final class PoolSlot
{
  PoolSlot(WorkerPool pool) {}
}
