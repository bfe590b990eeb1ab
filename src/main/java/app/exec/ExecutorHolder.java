/*
 * Shares one cached thread pool, which makes threads on demand and reuses idle ones, so submitted
 * tasks never wait in a queue.
 */
package app.exec;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The SDK's one background executor. */
public final class ExecutorHolder {
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    private ExecutorHolder() {
    }
}
