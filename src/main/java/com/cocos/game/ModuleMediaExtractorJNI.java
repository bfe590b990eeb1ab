/*
 * Runs a PrepareAsyncTask for a native pointer, either on a new thread or on the main looper.
 */
package com.cocos.game;

import android.os.Handler;
import android.os.Looper;

public class ModuleMediaExtractorJNI {

    private static void _prepareAsync(long ptr, boolean runInWorker) {
        PrepareAsyncTask task = new PrepareAsyncTask(ptr);
        // true starts a fresh thread for each call; false posts the task to the main thread, where
        // it runs after the work already queued there.
        if (runInWorker) {
            Thread thread = new Thread(task);
            thread.start();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(task);
        }
    }

    static native void nativePrepare(long jniPtr);

    public static native void NativeInit();
}
