// Stand-in for the native engine: answers and records the debug-view calls of com.cocos.game.VConsoleModule: the engine's log cache hands out the JS lines the test queues in the field logs.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(className = "com.cocos.game.ModuleDebuggableJNI", isInAndroidSdk = false)
public class ShadowModuleDebuggableJNI {
    /** Log lines (JS statements for the vConsole page) waiting in the engine's log cache. */
    public static final List<String> logs = new ArrayList<>();

    @org.robolectric.annotation.RealObject
    protected Object realObject;

    /** Keeps the module, as the engine does, and hands out the address of its log cache. */
    @Implementation
    protected long nativeCreate(long nativeHandle) {
        GameEngine.moduleCreated("ModuleDebuggableJNI", realObject, nativeHandle);
        return 0x5eed;
    }

    @Implementation
    protected void nativeDestroy(long nativeHandle, long pCache) {
        GameEngine.moduleDestroyed("ModuleDebuggableJNI", realObject, nativeHandle);
    }

    @Implementation
    protected void nativeEnableFPSCallback(long nativeHandle, long fpsMessage, boolean enabled) {
        EngineCalls.record("nativeEnableFPSCallback", nativeHandle, fpsMessage, enabled);
    }

    @Implementation
    protected void nativeEnableDebugViewComplete(long nativeHandle, int[] vec) {
        EngineCalls.record("nativeEnableDebugViewComplete", nativeHandle, vec);
    }

    @Implementation
    protected String[] nativeGetLogs(long nativeHandle, long pCache) {
        EngineCalls.record("nativeGetLogs", nativeHandle, pCache);
        synchronized (logs) {
            String[] out = logs.toArray(new String[0]);
            logs.clear();
            return out;
        }
    }

    /**
     * The same shadow on the concrete class the game handle builds: Robolectric binds an object's
     * shadow when the object's own class is constructed, so the subclass must be named too.
     */
    @Implements(className = "com.cocos.game.VConsoleModule", isInAndroidSdk = false)
    public static class OfVConsoleModule extends ShadowModuleDebuggableJNI {
    }
}
