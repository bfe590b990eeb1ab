/*
 * Typed entry point that casts the untyped engine to a Context and args to a Bundle before
 * delegating to scheduler.TaskScheduler; an argument of the wrong type fails with
 * ClassCastException.
 */
package app.schedule;

import android.content.Context;
import android.os.Bundle;

import engine.RuntimeLoadCallback;

/** Creates the game runtime for a preload's engine (the context) and hands it to the callback. */
public final class TaskScheduler {
    private TaskScheduler() {
    }

    public static void schedule(Object engine, Object args, RuntimeLoadCallback callback) {
        scheduler.TaskScheduler.schedule((Context) engine, (Bundle) args, callback);
    }
}
