/*
 * Thread named by its caller whose run ends the process with System.exit(0).
 */
package com.solsatra.android.GAND.GloftGC20;

final class ExitThread2 extends Thread
{
  ExitThread2(ExitButtonClickListener listener, final String name)
  {
    super(name);
  }
  
  public final void run()
  {
      System.exit(0);
  }
}
