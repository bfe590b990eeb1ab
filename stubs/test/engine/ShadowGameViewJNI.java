// Stand-in for the engine's native game view (com.cocos.game.GameViewJNI natives): a pointer on construction;
// surface, size, render-callback and touch calls are recorded.
package engine;

import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.cocos.game.GameViewJNI", isInAndroidSdk = false)
public class ShadowGameViewJNI {
    @RealObject
    protected Object realObject;

    @Implementation
    protected long nativeConstruct(long systemPtr) {
        long ptr = GameEngine.newPtr();
        EngineCalls.record("GameViewJNI.nativeConstruct", ptr, systemPtr, realObject);
        return ptr;
    }

    @Implementation
    protected void nativeCreate(long ptr) {
        EngineCalls.record("GameViewJNI.nativeCreate", ptr);
    }

    @Implementation
    protected void nativeDestroy(long ptr) {
        EngineCalls.record("GameViewJNI.nativeDestroy", ptr);
    }

    @Implementation
    protected void nativeInitSize(long ptr, int width, int height) {
        EngineCalls.record("GameViewJNI.nativeInitSize", ptr, width, height);
    }

    @Implementation
    protected void nativeSurfaceCreated(long ptr, Surface surface, int width, int height) {
        EngineCalls.record("GameViewJNI.nativeSurfaceCreated", ptr, surface, width, height);
    }

    @Implementation
    protected void nativeSurfaceChange(long ptr, Surface surface, int tag, int width, int height) {
        EngineCalls.record("GameViewJNI.nativeSurfaceChange", ptr, surface, tag, width, height);
    }

    @Implementation
    protected void nativeSurfaceDestroy(long ptr) {
        EngineCalls.record("GameViewJNI.nativeSurfaceDestroy", ptr);
    }

    @Implementation
    protected void nativeRegisterRenderCallback(long ptr, boolean regist) {
        EngineCalls.record("GameViewJNI.nativeRegisterRenderCallback", ptr, regist);
    }

    @Implementation
    protected static void NativePostTouchEvent(long ptr, int state, int count, int[] ids, float[] data, int[] changedIds) {
        EngineCalls.record("GameViewJNI.NativePostTouchEvent", ptr, state, count, ids, data, changedIds);
    }
}
