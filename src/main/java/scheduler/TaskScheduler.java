/*
 * Holds SDK-wide static state (tag, HTTP service, app info, init credentials and token refresh)
 * and starts runtime creation. schedule works asynchronously and returns before the runtime
 * exists; the result arrives only through the callback.
 */
package scheduler;

import android.content.Context;
import android.os.Bundle;

import com.cocos.game.CocosGameRuntimeV2;
import com.cocos.game.CocosGameV2;

import app.core.RuntimeHttpService;
import app.model.ToastWindow;
import app.runtime2.TokenRefreshHolder;
import app.runtime2.TokenRefreshManager;
import engine.GameResult;
import game.bridge.RuntimeProxy;

/**
 * Creates the game runtime for the SDK side and keeps the last one created (runtime, and
 * dispatchTask when it is wrapped for the SDK). tag is the SDK's log tag; the class lock guards
 * the SDK reads.
 */
public final class TaskScheduler {
    public static String tag = "SudGIP";
    /**
     * Plain static fields with no locking of their own, so callers decide when to set them.
     */
    public static GameResult runtime;
    public static GameResult dispatchTask;
    /** The SDK's runtime HTTP service (init, game-run reports, token refresh). */
    public static final RuntimeHttpService service = new RuntimeHttpService();
    /** The app info and token the SDK init returned; null until init succeeds. */
    public static ToastWindow appInfo;
    /** The app id and code the SDK was initialized with, kept for a re-init. */
    public static String appId;
    public static String code;
    /** The token refresh of the initialized SDK. */
    public static final TokenRefreshHolder tokenHolder = new TokenRefreshHolder(new TokenRefreshManager());

    /** The SDK init result, or null before init succeeded. */
    public static synchronized ToastWindow getAppInfo() {
        // Synchronized on TaskScheduler.class, which is the class lock the class comment refers
        // to.
        return appInfo;
    }

    /**
     * Creates a runtime with the options and hands it to callback as a RuntimeProxy.
     */
    public static void schedule(Context context, Bundle options, final engine.RuntimeLoadCallback callback) {
        // The raw runtime is wrapped in a RuntimeProxy before the caller sees it, while a failure
        // is passed on unchanged.
        CocosGameV2.createRuntime(context, options, new CocosGameRuntimeV2.RuntimeCreateListener() {
            @Override
            public void onSuccess(CocosGameRuntimeV2 created) {
                callback.onSuccess(new RuntimeProxy(created));
            }

            @Override
            public void onFailure(Throwable throwable) {
                callback.onFailure(throwable);
            }
        });
    }
}
