// Stand-in for the native engine: records the audio configuration that com.cocos.game.ModuleMediaContextJNI sends on an audio device change.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

@Implements(className = "com.cocos.game.ModuleMediaContextJNI", isInAndroidSdk = false)
public class ShadowModuleMediaContextJNI {
    @Implementation
    protected void nativeMainThreadUpdateAudioConfig(long nativePointer, ByteBuffer data) {
        EngineCalls.record("nativeMainThreadUpdateAudioConfig", nativePointer, data);
    }
}
