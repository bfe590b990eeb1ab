/*
 * Small runnable that calls one of two capture steps, chosen by kind.
 */
package capture;

/**
 * Runnables of the capture screen: 0 closes it after the idle time, 1 returns the TIMEOUT result.
 */
public final class TimeoutTask implements Runnable {
    public final CaptureManager capture;
    public final int kind;

    public TimeoutTask(CaptureManager capture, int kind) {
        this.capture = capture;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Only kind 1 times out; any other kind, 0 included, closes the screen.
        if (kind == 1) {
            capture.returnResultTimeout();
        } else {
            capture.closeAndFinish();
        }
    }
}
