/*
 * Sleeps 300 milliseconds on its own thread, ignoring any exception, including interruption.
 */
package app.obrora;

final class DelayThread extends Thread
{
    DelayThread(EventQueueRunner paramEventQueueRunner) {

    }

    @Override
    public final void run() {
        try {
            Thread.sleep(300L);
        } catch (Exception ignored) {

        }
    }
}
