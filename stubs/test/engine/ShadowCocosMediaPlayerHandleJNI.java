// Stand-in for the native engine: the engine's media player objects behind com.cocos.game.CocosMediaPlayerHandleImpl: construct hands out a pointer, the other calls are recorded.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.view.Surface;

import java.util.concurrent.atomic.AtomicLong;

@Implements(className = "com.cocos.game.CocosMediaPlayerHandleJNI", isInAndroidSdk = false)
public class ShadowCocosMediaPlayerHandleJNI {
    private static final AtomicLong next = new AtomicLong(0x1000);

    @Implementation
    protected long nativeConstruct(long gameHandle, long instanceId) {
        long ptr = next.incrementAndGet();
        EngineCalls.record("CocosMediaPlayerHandleJNI.nativeConstruct", gameHandle, instanceId, ptr);
        return ptr;
    }

    @Implementation
    protected void nativeDestruct(long nativeHandle) {
        EngineCalls.record("CocosMediaPlayerHandleJNI.nativeDestruct", nativeHandle);
    }

    @Implementation
    protected boolean nativeSetMediaPlayerDestroyedListener(long nativeHandle, boolean set) {
        EngineCalls.record("nativeSetMediaPlayerDestroyedListener", nativeHandle, set);
        return true;
    }

    @Implementation
    protected boolean nativeSetMediaSurface(long gameHandle, long nativeHandle, Surface surface) {
        EngineCalls.record("nativeSetMediaSurface", gameHandle, nativeHandle, surface);
        return surface != null;
    }

    /**
     * The same shadow on the concrete class the game handle builds: Robolectric binds an object's
     * shadow when the object's own class is constructed, so the subclass must be named too.
     */
    @Implements(className = "com.cocos.game.CocosMediaPlayerHandleImpl", isInAndroidSdk = false)
    public static class OfCocosMediaPlayerHandleImpl extends ShadowCocosMediaPlayerHandleJNI {
    }
}
