/*
 * Provides a TextureView that serves as its own surface-texture listener and forwards surface and
 * touch events to a GameViewJNI. Both surface availability and size changes call surfaceChange
 * with a new Surface wrapped around the texture. Destruction calls surfaceDestroy, and only the
 * first size change outside edit mode calls onSizeChanged. Each surface and size forward is
 * skipped once the weakly held host has been collected.
 */
package com.cocos.game;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import java.lang.ref.WeakReference;

public class GameTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    /**
     * The reference is weak so the view does not keep the host reachable; once it is cleared, the
     * surface and size callbacks become no-ops.
     */
    public WeakReference viewHostRef;
    public GameViewJNI viewJni;
    public boolean awaitingInitialSize = true;

    public GameTextureView(Context context, CocosGameHandleBase viewHost, GameViewJNI viewJni) {
        super(context);
        this.viewHostRef = new WeakReference(viewHost);
        this.viewJni = viewJni;
        this.setSurfaceTextureListener(this);
        // Setting the view non-opaque lets content behind it show through transparent pixels.
        this.setOpaque(false);
    }

    /**
     * This constructor, like the two below it, leaves viewHostRef and viewJni unset, and the
     * callbacks read both; only the first constructor sets up forwarding.
     */
    public GameTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setSurfaceTextureListener(this);
    }

    public GameTextureView(Context context) {
        super(context);
        this.setSurfaceTextureListener(this);
    }

    public GameTextureView(Context context, AttributeSet attrs, int defStyles) {
        super(context, attrs, defStyles);
        this.setSurfaceTextureListener(this);
    }

    // Only the first size change is forwarded to native code
    @Override
    public final void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        if (!this.isInEditMode()) {
            if (this.awaitingInitialSize) {
                // The flag is cleared before the host check, so a size change that arrives after
                // the host is gone still uses up the single forward.
                this.awaitingInitialSize = false;
                CocosGameHandleBase viewHost = (CocosGameHandleBase) this.viewHostRef.get();
                if (viewHost != null) {
                    this.viewJni.onSizeChanged(newWidth, newHeight);
                }

            }
        }
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A fresh Surface wraps the texture on each callback, and the tag passed to native code is
        // always 0.
        Surface surface = new Surface(surfaceTexture);
        CocosGameHandleBase viewHost = (CocosGameHandleBase) this.viewHostRef.get();
        if (viewHost != null) {
            this.viewJni.surfaceChange(surface, 0, width, height);
        }
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Surface surface = new Surface(surfaceTexture);
        CocosGameHandleBase viewHost = (CocosGameHandleBase) this.viewHostRef.get();
        if (viewHost != null) {
            this.viewJni.surfaceChange(surface, 0, width, height);
        }
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        CocosGameHandleBase viewHost = (CocosGameHandleBase) this.viewHostRef.get();
        if (viewHost != null) {
            this.viewJni.surfaceDestroy();
        }
        // Returning true tells TextureView to release the SurfaceTexture itself after this
        // callback.
        return true;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Touches skip the host check; the result from GameViewJNI decides whether the event is
        // consumed.
        return this.viewJni.onTouchEvent(event);
    }
}
