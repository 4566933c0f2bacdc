package com.solsatra.android.GAND.GloftGC20.MCGwonderzoo;

/**
 * State of a transfer shared with StreamReaderThread: whether it still runs, whether it failed,
 * and the failure.
 */
final class TransferState {
    volatile boolean running;
    volatile boolean failed;
    Exception error;
}
