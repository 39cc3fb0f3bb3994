/*
 * Runnable whose run method does no work, so executing it has no effect.
 */
package app.monitor.block;

public class BlockWatchTask implements Runnable {

    @Override
    public void run() {
    }
}
