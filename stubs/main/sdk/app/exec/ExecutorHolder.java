// Stands in for the maker's SDK (its shared background executor), which cannot be had: the field ComponentHolder's
// download role uses.
package app.exec;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The SDK's one background executor. */
public final class ExecutorHolder {
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    private ExecutorHolder() {
    }
}
