/*
 * Creates the game's rendering view for the requested view type and links it to a new GameViewJNI
 * bound to the game system. getGameWindow later finds the Activity window hosting that view.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import android.view.View;
import android.view.Window;

import java.lang.ref.WeakReference;

/**
 * 创建并持有 game view
 */
public final class GameActivity2 {
    /**
     * Weak reference to the game handle, so holding this object does not keep the handle alive.
     */
    public final WeakReference listenerRef;
    public View view = null;
    public final GameViewJNI viewJni;

    public GameActivity2(Context context, CocosGameHandleBase gameHandle, GameSystemJNI system, int viewType) {
        this.listenerRef = new WeakReference<>(gameHandle);
        this.viewJni = new GameViewJNI(system);
        if (viewType == 1) {
            this.view = new GameSurfaceView(context, gameHandle, this.viewJni);
        } else if (viewType == 2) {
            this.view = new GameTextureView(context, gameHandle, this.viewJni);
        } else {
            String message = "no supported game view type:" + viewType + ",use surfaceView insteaded.";
            CocosRuntimeLogJNI.Log(4, "rt_gameview_holder_java", message);
            Log.w("rt_gameview_holder_java", message);
            this.view = new GameSurfaceView(context, gameHandle, this.viewJni);
        }
    }

    /**
     * Returns null while the view has no window or no Activity is found. Otherwise it walks the
     * ContextWrapper chain of base contexts until it meets an Activity.
     */
    public final Window getGameWindow() {
        if (this.view.getWindowToken() != null) {
            Context context = this.view.getContext();
            Activity activity = null;
            while (true) {
                if (!(context instanceof ContextWrapper)) {
                    break;
                } else if (context instanceof Activity) {
                    activity = (Activity) context;
                    break;
                } else {
                    context = ((ContextWrapper) context).getBaseContext();
                }
            }
            if (activity != null) {
                return activity.getWindow();
            }
            return null;
        }
        return null;
    }
}
