/*
 * Wraps one native game-view object. The constructor builds it against a GameSystemJNI, hooks a
 * state listener that creates and destroys the native side, and arranges for the pointer to be
 * freed either by a registered cleanup or by finalize. Surface, size and render-callback calls
 * pass straight through with nativePtr. onTouchEvent tracks pressed pointer ids and turns Android
 * touch actions into coded native touch posts, and it accepts new presses only while touchState is
 * 3.
 */
package com.cocos.game;

import android.view.MotionEvent;
import android.view.Surface;

import java.util.HashSet;

final class GameViewJNI {
    /**
     * Handle returned by nativeConstruct. Every native call passes it, and finalize sets it to 0
     * after freeing.
     */
    public long nativePtr;
    /**
     * Holds the result of registerCleanup; finalize frees the native object only when this is
     * false.
     */
    public boolean ownsNative;
    public RenderCallback renderCallback;
    /**
     * Copy of the latest game state from GameViewStateListener. A value of 3 is the only one under
     * which presses are posted and under which releases and moves use codes 1 and 2 instead of 3.
     */
    public int touchState;
    /**
     * Holds the pointer ids whose press was posted; releases, moves and cancels post only when
     * they involve an id still in this set.
     */
    public final HashSet touchPointerIds;

    public GameViewJNI(GameSystemJNI system) {
        this.ownsNative = false;
        this.touchPointerIds = new HashSet();
        this.touchState = 0;
        // The pointer is obtained before the cleanup is registered, because DestructRunnable keeps
        // its own copy of this value.
        this.nativePtr = this.nativeConstruct(system.getJNIPtr());
        system.addGameStateChangeListener(new GameViewStateListener(this));
        // When the cleanup is registered, the native object is freed by it instead of finalize()
        this.ownsNative = CleanerRegistry.registerCleanup(this, new DestructRunnable(this.nativePtr));
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        if (!this.ownsNative) {
            this.nativeDestruct(this.nativePtr);
            this.nativePtr = 0L;
        }

    }

    private static native void NativeInit();

    private native long nativeConstruct(long systemPtr);

    final native void nativeCreate(long ptr);

    final native void nativeDestroy(long ptr);

    private native void nativeInitSize(long ptr, int width, int height);

    private native void nativeSurfaceCreated(long gameViewNativePtr, Surface surface, int width, int height);

    private native void nativeSurfaceChange(long gameViewNativePtr, Surface surface, int tag, int width, int height);

    private native void nativeSurfaceDestroy(long gameViewNativePtr);

    private native void nativeRegisterRenderCallback(long gameViewNativePtr, boolean regist);

    private static native void NativePostTouchEvent(long gameViewNativePtr, int state, int count, int[] ids, float[] data, int[] changedIds);

    static native void nativeDestruct(long ptr);

    private void _onFinishDrawing(long ts) {
        RenderCallback renderCallback = this.renderCallback;
        // Reading the field once into a local keeps the check and the call on the same callback.
        // The callback must be a DrawFrameListenerAdapter, or the cast throws.
        if (renderCallback != null) {
            ((DrawFrameListenerAdapter) renderCallback).listener.onDrawFrame(ts);
        }
    }

    // data holds all x values, then all y values, then all pressures
    private void _postTouchEvent(MotionEvent event, int state, int count, int[] events) {
        int[] ids = new int[count];
        // For a count of 2, the array is [x0, x1, y0, y1, p0, p1], and ids holds each pointer's id
        // at the same index.
        float[] data = new float[count * 3];

        for (int i = 0; i < count; ++i) {
            ids[i] = event.getPointerId(i);
            data[i] = event.getX(i);
            data[count + i] = event.getY(i);
            data[count * 2 + i] = event.getPressure(i);
        }

        // All pointers in the event are sent, while events names only the pointers this action
        // concerns.
        NativePostTouchEvent(this.nativePtr, state, count, ids, data, events);
    }

    public void onSizeChanged(int width, int height) {
        this.nativeInitSize(this.nativePtr, width, height);
    }

    public void surfaceCreated(Surface surface, int width, int height) {
        this.nativeSurfaceCreated(this.nativePtr, surface, width, height);
    }

    public void surfaceChange(Surface surface, int tag, int width, int height) {
        this.nativeSurfaceChange(this.nativePtr, surface, tag, width, height);
    }

    public void surfaceDestroy() {
        this.nativeSurfaceDestroy(this.nativePtr);
    }

    public void setRenderCallback(RenderCallback callback) {
        this.renderCallback = callback;
        // Native code learns only whether a callback exists, so passing null unregisters it.
        this.nativeRegisterRenderCallback(this.nativePtr, this.renderCallback != null);
    }

    public boolean onTouchEvent(MotionEvent event) {
        int pointerCount;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Outside state 3, a press is neither tracked nor posted, so its later release and
                // moves are ignored as well.
                if (this.touchState == 3) {
                    pointerCount = event.getPointerCount();
                    int actionIndex = event.getActionIndex();
                    int[] pointerIds = new int[1];
                    this.touchPointerIds.add(event.getPointerId(actionIndex));
                    pointerIds[0] = event.getPointerId(actionIndex);
                    this._postTouchEvent(event, 0, pointerCount, pointerIds);
                }

                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (this.touchPointerIds.isEmpty()) {
                    return true;
                }

                int actionIndex = event.getActionIndex();
                HashSet retainedIds = new HashSet();
                // This one-element set stays non-empty after the intersection only if the released
                // pointer's press was tracked.
                retainedIds.add(event.getPointerId(actionIndex));
                retainedIds.retainAll(this.touchPointerIds);
                if (!retainedIds.isEmpty()) {
                    pointerCount = event.getPointerCount();
                    int[] pointerIds = new int[]{event.getPointerId(actionIndex)};
                    // A tracked release posts code 1 in state 3 and code 3 if the state has since
                    // changed; the id leaves tracking either way.
                    if (this.touchState == 3) {
                        this._postTouchEvent(event, 1, pointerCount, pointerIds);
                    } else {
                        this._postTouchEvent(event, 3, pointerCount, pointerIds);
                    }

                    this.touchPointerIds.removeAll(retainedIds);
                }

                return true;
            case MotionEvent.ACTION_MOVE:
                if (this.touchPointerIds.isEmpty()) {
                    return true;
                }

                pointerCount = event.getPointerCount();
                HashSet movedPointerIds = new HashSet();

                for (int i = 0; i < pointerCount; ++i) {
                    movedPointerIds.add(event.getPointerId(i));
                }

                movedPointerIds.retainAll(this.touchPointerIds);
                if (!movedPointerIds.isEmpty()) {
                    // With no history samples, count stays 0, so the move is still posted but with
                    // an empty changed-id array.
                    int size = event.getHistorySize();
                    int count = 0;
                    int[] pids = new int[pointerCount];

                    int i;
                    if (size > 0) {
                        // collect pointers whose position differs from any historical sample
                        for (i = 0; i < pointerCount; ++i) {
                            float px = event.getX(i);
                            float py = event.getY(i);

                            for (int j = 0; j < size; ++j) {
                                // A pointer counts as changed if its current position differs from
                                // at least one historical sample. For example, current (10,10)
                                // with history (10,10), (8,10) is added at the second sample.
                                if (px != event.getHistoricalX(i, j) || py != event.getHistoricalY(i, j)) {
                                    pids[count++] = event.getPointerId(i);
                                    break;
                                }
                            }
                        }
                    }

                    int[] changedIds = new int[count];
                    System.arraycopy(pids, 0, changedIds, 0, count);
                    if (this.touchState == 3) {
                        this._postTouchEvent(event, 2, pointerCount, changedIds);
                    } else {
                        // Once the state has left 3, a move ends the gesture: it posts code 3 and
                        // drops the moved pointers from tracking.
                        this._postTouchEvent(event, 3, pointerCount, changedIds);
                        this.touchPointerIds.removeAll(movedPointerIds);
                    }
                }

                return true;
            case MotionEvent.ACTION_CANCEL:
                if (this.touchPointerIds.isEmpty()) {
                    return true;
                }

                pointerCount = event.getPointerCount();
                HashSet cancelledIds = new HashSet();

                for (int i = 0; i < pointerCount; ++i) {
                    cancelledIds.add(event.getPointerId(i));
                }

                cancelledIds.retainAll(this.touchPointerIds);
                if (!cancelledIds.isEmpty()) {
                    // Unlike the other cases, the changed ids here list every pointer in the
                    // event, tracked or not.
                    int[] changedIds = new int[pointerCount];

                    for (int i = 0; i < pointerCount; ++i) {
                        changedIds[i] = event.getPointerId(i);
                    }

                    this._postTouchEvent(event, 3, pointerCount, changedIds);
                    this.touchPointerIds.removeAll(cancelledIds);
                }

                return true;
            // Outside touches and other actions return false, so the event is not consumed.
            case MotionEvent.ACTION_OUTSIDE:
            default:
                return false;
        }
    }

    static {
        // Runs once when the class loads, before any constructor calls nativeConstruct.
        NativeInit();
    }
}
