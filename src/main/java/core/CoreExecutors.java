/*
 * Static and created once at class load: a single-thread executor that runs tasks in submission
 * order, a cached pool that grows with demand, and one HTTP client with 10-second connect and read
 * timeouts.
 */
package core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The SDK's threads and its HTTP client.
 */
public final class CoreExecutors {

    public static final ExecutorService taskExecutor = Executors.newSingleThreadExecutor();
    public static final ExecutorService ioExecutor = Executors.newCachedThreadPool();
    public static final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    private CoreExecutors() {
    }
}
