/*
 * Implements the native HTTP client's send and abort hooks by posting request-creation and
 * cancellation tasks to the main looper. drainPendingTasks moves one request from the pool's
 * pending queue onto its executor and keeps the task and its future under the same tag.
 */
package com.cocos.game;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class HttpClientImpl extends ModuleHttpClientJNI {
    public static final HashMap activeTasks = new HashMap();
    public static WeakReference<HttpClientImpl> currentInstance = new WeakReference<>(null);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final RequestManager taskPool;
    public boolean started = false;

    public HttpClientImpl() {
        this.taskPool = new RequestManager();
        started = CleanerRegistry.registerCleanup(this, this.taskPool);
    }

    @Override
    public final void _send(Object client, long id, String method, String url, long timeout, String[] headers, byte[] entity) {
        // Posting means _send returns at once, and the request is built later on the main thread.
        this.mainHandler.post(new CreateRequestTask(this, client, id, method, url, timeout, headers, entity));
    }

    @Override
    public final void _abort(long clientHandle) {
        this.mainHandler.post(new CancelRequestTask(this, clientHandle));
    }

    @Override
    public final void finalize() throws Throwable {
        super.finalize();
        // When the pool was registered for cleanup, that cleanup owns it; otherwise finalize
        // cancels all requests itself.
        if (!started) {
            taskPool.cancelAll();
        }

    }

    // Starts the next pending request while fewer than 10 are running
    public static void drainPendingTasks(HttpClientImpl client) {
        // At most one request starts per call. For example, with 9 running and 3 pending, one
        // starts and the running count reaches 10.
        if (client.taskPool.requests.size() < 10 && client.taskPool.pendingQueue.size() > 0) {
            HttpRequestTask task = client.taskPool.pendingQueue.poll();
            long handle = task.tag;
            client.taskPool.requests.put(handle, task);
            client.taskPool.futures.put(handle, client.taskPool.executor.submit(task));
        }

    }
}
