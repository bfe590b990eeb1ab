// Stand-in for the engine's native GameSystem (com.cocos.game.GameSystemJNI natives): a pointer on
// construction, and each lifecycle call answered with the engine's state callbacks.
package engine;

import android.content.Context;
import android.content.res.AssetManager;

import okhttp3.OkHttpClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.cocos.game.GameSystemJNI", isInAndroidSdk = false)
public class ShadowGameSystemJNI {
    @RealObject
    protected Object realObject;

    @Implementation
    protected long nativeConstruct(Context context, OkHttpClient client, String apkFilePath, String[] initEnv,
                                   AssetManager assetManager, int displayWidthInPixels, int displayHeightInPixels) {
        long ptr = GameEngine.newPtr();
        GameEngine.gameSystems.put(ptr, realObject);
        EngineCalls.record("GameSystemJNI.nativeConstruct", ptr, initEnv, displayWidthInPixels, displayHeightInPixels);
        return ptr;
    }

    @Implementation
    protected boolean nativeCreate(long jniPtr, String[] args) {
        EngineCalls.record("GameSystemJNI.nativeCreate", jniPtr, args);
        return GameEngine.changeState(realObject, 1);
    }

    @Implementation
    protected boolean nativeStart(long jniPtr, String jsEntryPath, String[] args) {
        EngineCalls.record("GameSystemJNI.nativeStart", jniPtr, jsEntryPath, args);
        return GameEngine.changeState(realObject, 2);
    }

    @Implementation
    protected boolean nativePlay(long jniPtr) {
        EngineCalls.record("GameSystemJNI.nativePlay", jniPtr);
        return GameEngine.changeState(realObject, 3);
    }

    @Implementation
    protected boolean nativePause(long jniPtr) {
        EngineCalls.record("GameSystemJNI.nativePause", jniPtr);
        return GameEngine.changeState(realObject, 2);
    }

    @Implementation
    protected boolean nativeStop(long jniPtr, String reason) {
        EngineCalls.record("GameSystemJNI.nativeStop", jniPtr, reason);
        return GameEngine.changeState(realObject, 1);
    }

    @Implementation
    protected boolean nativeDestroy(long jniPtr) {
        EngineCalls.record("GameSystemJNI.nativeDestroy", jniPtr);
        return GameEngine.changeState(realObject, 0);
    }

    @Implementation
    protected void nativeTrimMemory(long jniPtr) {
        EngineCalls.record("GameSystemJNI.nativeTrimMemory", jniPtr);
    }

    @Implementation
    protected void nativeSetMediaPlayerCreatedListener(long jniPtr, boolean needCallback) {
        EngineCalls.record("GameSystemJNI.nativeSetMediaPlayerCreatedListener", jniPtr, needCallback);
    }
}
