/*
 * Routes one runtime-creation result to one of four targets, chosen by the kind given at
 * construction. The target's type must match kind or the casts throw ClassCastException. Kind 0
 * stores the runtime on the GameEnv that owns a ZipArchive and notifies its PackageEventListener.
 * Kind 1 wraps the result in a DispatchTask kept in TaskScheduler and passes it on to another
 * CompositeCallback. Kind 2 keeps the runtime in TaskScheduler and forwards it. Other kinds post a
 * PackageLoadCallback to the main executor on success and send failures to an ErrorReporter.
 */
package app.ui;

import android.util.Log;

import app.sysalor.DispatchTask;
import download.DownloadCallback;
import engine.GameResult;
import engine.RuntimeLoadCallback;
import executor.MainExecutor;
import report.ErrorReporter;
import scheduler.TaskScheduler;
import sud.packagemanager.PackageLoadCallback;
import zip.ZipArchive;

import java.util.HashMap;

public final class CompositeCallback implements RuntimeLoadCallback {
    public final int kind;
    public final Object target;

    public CompositeCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onSuccess(GameResult result) {
        switch (kind) {
            case 0: {
                ZipArchive archive = (ZipArchive) ((DownloadCallback) target).archive;
                GameEnv thisRef = (GameEnv) archive.owner;
                thisRef.runtime = result;
                ((PackageEventListener) archive.sink).onRuntimeReady(result);
                break;
            }

            case 1: {
                DispatchTask dispatchTask = new DispatchTask(result);
                TaskScheduler.dispatchTask = dispatchTask;
                ((CompositeCallback) target).onSuccess(dispatchTask);
                break;

            }
            case 2: {
                TaskScheduler.runtime = result;
                ((RuntimeLoadCallback) target).onSuccess(result);
                break;
            }
            default: {
                // Success is not forwarded inline here. A task holding this callback is run on the
                // main executor instead.
                PackageLoadCallback task = new PackageLoadCallback(2, this);
                MainExecutor.instance.execute(task);
                break;
            }
        }

    }

    @Override
    public final void onFailure(Throwable throwable) {
        switch (kind) {
            case 0: {
                HashMap cache = GameEnv.cache;
                Log.d("m", "createRuntime failure: " + throwable.toString());
                ((PackageEventListener) ((ZipArchive) ((DownloadCallback) target).archive).sink).onRuntimeError(throwable.toString());
                break;
            }
            case 1: {
                ((CompositeCallback) target).onFailure(throwable);
                break;
            }
            case 2: {
                ((RuntimeLoadCallback) target).onFailure(throwable);
                break;
            }
            default: {
                ((ErrorReporter) target).report("createRuntime error:" + throwable);
                break;
            }
        }
    }
}
