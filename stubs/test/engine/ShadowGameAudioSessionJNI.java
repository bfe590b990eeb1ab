// Stand-in for the engine's native audio session (com.cocos.game.GameAudioSessionJNI natives): keeps the
// module between nativeCreate and nativeDestroy and records its callbacks.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.cocos.game.GameAudioSessionJNI", isInAndroidSdk = false)
public class ShadowGameAudioSessionJNI {
    @RealObject
    protected Object realObject;

    @Implementation
    protected void nativeCreate(long jniPtr) {
        GameEngine.moduleCreated("GameAudioSessionJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeDestroy(long jniPtr) {
        GameEngine.moduleDestroyed("GameAudioSessionJNI", realObject, jniPtr);
    }

    @Implementation
    protected void nativeSetVolumeFactor(long jniPtr, float volume) {
        EngineCalls.record("nativeSetVolumeFactor", jniPtr, volume);
    }

    @Implementation
    protected void nativeSetAudioSessionStartOptions(long jniPtr, String[] options) {
        EngineCalls.record("nativeSetAudioSessionStartOptions", jniPtr, options);
    }

    @Implementation
    protected void nativeComplete(long jniPtr, boolean result, String errorMsg) {
        EngineCalls.record("nativeComplete", jniPtr, result, errorMsg);
    }
}
