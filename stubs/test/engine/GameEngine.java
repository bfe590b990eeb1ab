// Stand-in for the native engine's game side (no .so): native pointers, the engine's half of the game
// state machine, and the module objects the engine keeps to call their _xxx methods back.
package engine;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The shadows of GameSystemJNI, GameViewJNI and the device modules answer through this class: it
 * hands out native pointers, moves the game through the engine's states (create=1, start=2,
 * play=3, pause=2, stop=1, destroy=0) with the state callbacks, keeps each module between its
 * nativeCreate and nativeDestroy, and lets a test call into Java as JNI does. The calls the Java
 * side makes are recorded in EngineCalls.
 */
public final class GameEngine {
    public static final Map<Long, Object> gameSystems = new HashMap<>();
    public static final List<Object> modules = new ArrayList<>();
    public static long nextPtr = 0x7f000000L;
    public static boolean logCapture = false;
    /**
     * When set, the next state change fails with this message instead of completing.
     */
    public static String failNext = null;

    private GameEngine() {
    }

    public static synchronized void reset() {
        gameSystems.clear();
        modules.clear();
        logCapture = false;
        failNext = null;
        EngineCalls.clear();
    }

    public static synchronized long newPtr() {
        nextPtr += 0x100;
        return nextPtr;
    }

    /**
     * The latest live module (created and not yet destroyed) of the given type.
     */
    public static synchronized <T> T module(Class<T> type) {
        for (int i = modules.size() - 1; i >= 0; i--) {
            if (type.isInstance(modules.get(i))) {
                return type.cast(modules.get(i));
            }
        }
        return null;
    }

    static synchronized void moduleCreated(String jniClass, Object module, long jniPtr) {
        modules.add(module);
        EngineCalls.record(jniClass + ".nativeCreate", module, jniPtr);
    }

    static synchronized void moduleDestroyed(String jniClass, Object module, long jniPtr) {
        modules.remove(module);
        EngineCalls.record(jniClass + ".nativeDestroy", module, jniPtr);
    }

    /**
     * Moves the game to newState as the engine does: _onPreStateChanged, then _onStateChanged, or
     * _onStateChangeFailure (with the target state as error code) when a failure is pending.
     */
    static boolean changeState(Object gameSystem, int newState) {
        invoke(gameSystem, "_onPreStateChanged", newState);
        if (failNext != null) {
            String message = failNext;
            failNext = null;
            invoke(gameSystem, "_onStateChangeFailure", newState, message);
            return false;
        }
        invoke(gameSystem, "_onStateChanged", newState);
        return true;
    }

    /**
     * A line logged by the engine; it reaches Java only while log capture is on.
     */
    public static void log(int level, String tag, String message) {
        if (logCapture) {
            invokeStatic("com.cocos.game.CocosRuntimeLogJNI", "Log", level, tag, message);
        }
    }

    /**
     * Calls a method by name as JNI does, whatever its visibility; the first method of that name
     * and argument count, searched from the object's class upwards, is taken.
     */
    public static Object invoke(Object target, String name, Object... args) {
        return call(target.getClass(), target, name, args);
    }

    public static Object invokeStatic(String className, String name, Object... args) {
        try {
            return call(Class.forName(className, true, GameEngine.class.getClassLoader()), null, name, args);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object call(Class<?> type, Object target, String name, Object[] args) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(target, args);
                    } catch (ReflectiveOperationException e) {
                        Throwable cause = e.getCause() != null ? e.getCause() : e;
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        throw new IllegalStateException(name, cause);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no method " + name + " on " + type.getName());
    }
}
