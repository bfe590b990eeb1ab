/*
 * A translucent SurfaceView that forwards touch events and surface lifecycle to a GameViewJNI.
 * Surface callbacks and the size report go out only while the weakly held CocosGameHandleBase
 * owner is still reachable; the weak reference does not keep that owner alive. onSizeChanged
 * always records the latest size, which surfaceCreated passes on, but it reports a size to
 * gameViewJni at most once, guarded by sizePending. Only the four-argument constructor sets up the
 * owner, the bridge and the holder callback.
 */
package com.cocos.game;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.ref.WeakReference;

public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
    public WeakReference ownerRef;
    public int width;
    public int height;
    /**
     * True until the first size change outside edit mode.
     */
    public boolean sizePending;
    public GameViewJNI gameViewJni;

    public GameSurfaceView(Context context) {
        super(context);
        width = 0;
        height = 0;
        sizePending = true;
    }

    public GameSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        width = 0;
        height = 0;
        sizePending = true;
    }

    public GameSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        width = 0;
        height = 0;
        sizePending = true;
    }

    public GameSurfaceView(Context context, CocosGameHandleBase game, GameViewJNI view) {
        super(context);
        width = 0;
        height = 0;
        sizePending = true;
        ownerRef = new WeakReference(game);
        gameViewJni = view;
        // A transparent background plus a translucent pixel format let the surface carry alpha, so
        // views behind it can show through.
        this.setBackgroundColor(Color.TRANSPARENT);
        SurfaceHolder holder = this.getHolder();
        holder.addCallback(this);
        holder.setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The bridge's result decides whether the touch is consumed; the superclass handler is
        // never called.
        return gameViewJni.onTouchEvent(event);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // The owner may already have been collected, in which case the callback is ignored.
        CocosGameHandleBase game = (CocosGameHandleBase) ownerRef.get();
        if (game != null) {
            // Passes the last size from onSizeChanged, which is 0x0 if no layout has happened yet.
            gameViewJni.surfaceCreated(holder.getSurface(), width, height);
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        CocosGameHandleBase game = (CocosGameHandleBase) ownerRef.get();
        if (game != null) {
            gameViewJni.surfaceChange(holder.getSurface(), format, w, h);
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        CocosGameHandleBase game = (CocosGameHandleBase) ownerRef.get();
        if (game != null) {
            gameViewJni.surfaceDestroy();
        }
    }

    @Override
    public final void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        // In a layout editor preview nothing is recorded or reported.
        if (!this.isInEditMode()) {
            width = newWidth;
            height = newHeight;
            // Example: the first layout at 1080x1920 is reported; a later change to 1920x1080 only
            // updates the fields. The flag is cleared even when the owner is gone, so the one
            // report is then never made.
            if (sizePending) {
                sizePending = false;
                CocosGameHandleBase game = (CocosGameHandleBase) ownerRef.get();
                if (game != null) {
                    gameViewJni.onSizeChanged(width, height);
                }
            }
        }
    }
}
