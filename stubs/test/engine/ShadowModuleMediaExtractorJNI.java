// Stand-in for the native engine: records the prepare call that com.cocos.game.PrepareAsyncTask makes for a media extractor, with the thread it ran on.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.cocos.game.ModuleMediaExtractorJNI", isInAndroidSdk = false)
public class ShadowModuleMediaExtractorJNI {
    @Implementation
    protected static void nativePrepare(long jniPtr) {
        EngineCalls.record("nativePrepare", jniPtr, Thread.currentThread());
    }
}
