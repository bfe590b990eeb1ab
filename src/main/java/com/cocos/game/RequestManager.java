/*
 * Tracks HTTP request tasks for a thread pool: a pending queue, futures and tasks keyed by a long
 * id, a main-looper Handler, and an executor of up to ten threads whose rejections go to
 * RetryRejectionHandler. Running it calls cancelAll, which empties the queue, cancels each future
 * and clears both maps.
 */
package com.cocos.game;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 请求管理器。
 * 用于提供基本的 HTTP 请求线程池的管理功能。
 */
public final class RequestManager implements Runnable {

    public final Handler handler;
    public final LinkedList<HttpRequestTask> pendingQueue;
    public final HashMap<Long, Future<?>> futures;
    public final HashMap<Long, HttpRequestTask> requests;
    public final ThreadPoolExecutor executor;

    public RequestManager() {
        handler = new Handler(Looper.getMainLooper());
        pendingQueue = new LinkedList<>();
        futures = new HashMap<>();
        requests = new HashMap<>();
        // HARD CODE: 最多可以同时有 10 个线程在进行任务
        executor = new ThreadPoolExecutor(1, 10, 1000L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(1),
                new RetryRejectionHandler(this));
    }

    public void cancelAll() {
        try {
            // 取消全部待处理任务。
            pendingQueue.clear();

            // Iterates over a copy of the keys because entries are removed from futures inside the
            // loop.
            var keys = new HashSet<>(futures.keySet());
            for (var key : keys) {
                var future = futures.get(key);
                if (future != null) {
                    // cancel(true) interrupts a running task and returns false if it already
                    // finished or was cancelled.
                    var canceled = future.cancel(true);
                    if (canceled) {
                        var request = requests.get(key);
                        // A cancelled task that had not started has its entries dropped at once.
                        if (request != null && !request.started) {
                            requests.remove(key);
                            futures.remove(key);
                        }
                    } else {
                        // When cancel fails, the task is dropped from requests and from the
                        // executor's queue in case it still waits there.
                        var request = requests.remove(key);
                        if (request != null) {
                            executor.remove(request);
                        }
                    }
                }
            }

            // Remaining futures and requests, started ones included, are cleared here, so both
            // maps end empty.
            futures.clear();
            keys = new HashSet<>(requests.keySet());
            for (var key : keys) {
                var request = requests.remove(key);
                if (request != null) {
                    executor.remove(request);
                }
            }
        } catch (Throwable e) {
            // Any throwable, checked or not, is rethrown wrapped in a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void run() {
        cancelAll();
    }
}
