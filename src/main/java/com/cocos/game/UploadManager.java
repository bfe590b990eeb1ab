/*
 * Limits uploads to five at a time: pending tasks wait in queue, and startNextUpload moves the
 * head into activeTasks and submits it, recording its Future under the same identifier. Enqueue,
 * cancel and failure tasks change these collections and call startNextUpload again to fill freed
 * slots.
 */
package com.cocos.game;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public final class UploadManager {

    public static final MediaType MULTIPART_FORM_DATA = MediaType.parse("multipart/form-data");
    public final OkHttpClient httpClient;
    public final ThreadPoolExecutor executor;
    public final Handler mainHandler;
    public final LinkedList<UploadTask> queue;
    public final HashMap<String,List<Cookie>> tasksById = new HashMap<>();
    public final HashMap<String,Future<?>> futures;
    public final HashMap<String, UploadTask> activeTasks;

    public UploadManager(){
        // One core thread, at most five, and a hand-off queue of one: with no upload finished,
        // submissions 1 and 3 to 5 each get a thread while submission 2 waits in the queue until a
        // thread frees.
        executor = new ThreadPoolExecutor(1, 5, 1000L,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(1), new UploadRejectHandler(this));
        mainHandler = new Handler(Looper.getMainLooper());
        queue = new LinkedList<>();
        futures = new HashMap<>();
        activeTasks = new HashMap<>();
        httpClient = new OkHttpClient.Builder()
                .cookieJar(new UploadCookieJar(this))
                .build();
    }

    public void startNextUpload() {
        // Starts at most one task per call; a duplicate identifier replaces the earlier entries in
        // both maps.
        if (activeTasks.size() < 5 && queue.size() > 0) {
            UploadTask task = queue.poll();
            String identifier = task.identifier;
            activeTasks.put(identifier,task);
            Future<?> future = executor.submit(task);
            futures.put(identifier, future);
        }
    }
}
