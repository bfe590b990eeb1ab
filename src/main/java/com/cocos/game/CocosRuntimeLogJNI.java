/*
 * Bridges native log output to a Java listener. Log queues a LogTask on the registered handler,
 * and dispatchLog maps the native level number to a RuntimeLogLevel before calling the listener.
 * SetLogListener turns native capture on when the first listener arrives and off when it is
 * cleared, and it keeps the handler only while a listener is set. All three paths lock the class
 * object, so registration and delivery never interleave.
 */
package com.cocos.game;

import android.os.Handler;
import app.runtime.LogTask;

public class CocosRuntimeLogJNI {
    public static CocosGameRuntimeV2.RuntimeLogListener logListener = null;
    public static Handler logHandler = null;

    static {
        // Runs once when the class loads, before any of its native methods can be called.
        NativeInit();
    }

    private static native void NativeEnableLogCapture(boolean enabled);

    private static native void NativeInit();

    public static void Log(int level, String tag, String message) {
        synchronized (CocosRuntimeLogJNI.class) {
            // Without a listener the handler is null, so the message is dropped and nothing is
            // queued.
            if (logHandler != null) {
                // The calling thread's id, not the process id.
                int threadId = android.os.Process.myTid();
                logHandler.post(new LogTask(tag, level, message, threadId, 1));
            }
 
        }
    }

    public static void SetLogListener(Handler handler, CocosGameRuntimeV2.RuntimeLogListener listener) {
        synchronized (CocosRuntimeLogJNI.class) {
            // Setting the same listener again changes nothing. Swapping one non-null listener for
            // another leaves capture on and only replaces the handler.
            if (logListener != listener) {
                if (logListener == null) {
                    NativeEnableLogCapture(true);
                } else if (listener == null) {
                    NativeEnableLogCapture(false);
                }

                if (listener == null) {
                    logHandler = null;
                } else {
                    logHandler = handler;
                }
                logListener = listener;
            }
        }
    }

    // called by the task posted from Log
    public static void dispatchLog(int nativeLevel, int threadId, String tag, String message) {
        handleLog(nativeLevel, threadId, tag, message);
    }

    private static void handleLog(int nativeLevel, int threadId, String tag, String message) {
        synchronized (CocosRuntimeLogJNI.class) {
            // The listener may be cleared between the post and this call, so tasks already queued
            // at that point deliver nothing.
            if (logListener != null) {
                CocosGameRuntimeV2.RuntimeLogLevel level;
                switch (nativeLevel) {
                    case 1:  level = CocosGameRuntimeV2.RuntimeLogLevel.LEVEL_VERBOSE; break;
                    case 2:  level = CocosGameRuntimeV2.RuntimeLogLevel.LEVEL_DEBUG;   break;
                    case 3:  level = CocosGameRuntimeV2.RuntimeLogLevel.LEVEL_INFO;    break;
                    case 4:  level = CocosGameRuntimeV2.RuntimeLogLevel.LEVEL_WARN;    break;
                    case 5:  level = CocosGameRuntimeV2.RuntimeLogLevel.LEVEL_ERROR;   break;
                    case 6:  level = CocosGameRuntimeV2.RuntimeLogLevel.LEVEL_FATAL;   break;
                    // With assertions disabled, an unknown number falls back to fatal; for example
                    // 4 maps to LEVEL_WARN, while 9 becomes LEVEL_FATAL.
                    default: assert false; level = CocosGameRuntimeV2.RuntimeLogLevel.LEVEL_FATAL; break;
                }
                logListener.onLog(threadId, level, tag, message);
            }
        }
    }
}
