/*
 * A named thread whose run ends the process with status 0.
 */
package com.solsatra.android.GAND.GloftGC20;

final class ExitThread extends Thread {

    ExitThread(ExitClickListener exitClickListener, String str){
        super(str);
    }

    @Override
    public final void run(){
        System.exit(0);
    }
}
