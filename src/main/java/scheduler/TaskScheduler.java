package scheduler;

import android.content.Context;
import android.os.Bundle;

import com.cocos.game.CocosGameRuntimeV2;
import com.cocos.game.CocosGameV2;

import engine.GameResult;
import game.bridge.RuntimeProxy;

/**
 * Creates the game runtime for the SDK side and keeps the last one created (runtime, and
 * dispatchTask when it is wrapped for the SDK). tag is the SDK's log tag; the class lock guards
 * the SDK reads.
 */
public final class TaskScheduler {
    public static String tag = "SudGIP";
    public static GameResult runtime;
    public static GameResult dispatchTask;

    /**
     * Creates a runtime with the options and hands it to callback as a RuntimeProxy.
     */
    public static void schedule(Context context, Bundle options, final engine.RuntimeLoadCallback callback) {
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
