/*
 * Holds the shared state of the download pipeline: an OkHttp client with cache and cookie jar, a
 * thread pool, a main-looper Handler, a cookie map, a FIFO queue of pending downloads, and maps of
 * running tasks and their futures keyed by identifier. dispatchNext moves one pending task into
 * both maps and submits it to the pool. Completion runnables posted to the handler remove the
 * finished entries and call dispatchNext again, so queued work starts as slots free up.
 */
package com.cocos.game;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Cookie;
import okhttp3.OkHttpClient;

/**
 * 下载调度器。
 */
public final class HttpDispatcher {

    /**
     * 下载文件缓存路径。
     */
    public final String cacheDir;
    /**
     * 单个下载文件的大小上限，单位为字节。
     */
    public final long maxFileSize;
    /**
     * OkHttpClient 原始客户端。
     */
    public final OkHttpClient client;

    public final ThreadPoolExecutor executor;
    public final Handler handler;

    public final HashMap<String, List<Cookie>> cookies;
    public final LinkedList<HttpRequestTask2> pendingTasks;
    public final HashMap<String, Future<?>> futures;
    public final HashMap<String, HttpRequestTask2> runningTasks;

    public HttpDispatcher(String cacheDir, int maxSize, Cache cache) {
        cookies = new HashMap<>();
        // The pool grows from 1 to 10 threads over a one-slot queue; extra threads idle for 1
        // second are dropped, and rejected submissions go to DelayedRetryRejectionHandler.
        executor = new ThreadPoolExecutor(1, 10, 1000L, TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<>(1), new DelayedRetryRejectionHandler(this));
        handler = new Handler(Looper.getMainLooper());
        pendingTasks = new LinkedList<>();
        futures = new HashMap<>();
        runningTasks = new HashMap<>();
        this.cacheDir = cacheDir;
        maxFileSize = maxSize;
        client = new OkHttpClient.Builder()
                .cache(cache)
                .cookieJar(new MapCookieJar(this))
                .build();
    }

    public void dispatchNext() {
        // Caps running downloads at ten, matching the pool maximum; each call starts at most one
        // task.
        if (runningTasks.size() < 10 && pendingTasks.size() > 0) {
            var task = pendingTasks.poll();
            var identifier = task.identifier;
            // The identifier keys both maps, so a duplicate identifier overwrites the entries of
            // the earlier task.
            runningTasks.put(identifier, task);
            futures.put(identifier, executor.submit(task));
        }
    }
}
