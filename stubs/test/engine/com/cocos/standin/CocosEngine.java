package com.cocos.standin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native Cocos engine (the core's .so, which is not rebuilt). The shadows in this
 * package answer the natives of com.cocos.game through it: it hands out native pointers, plays the
 * engine's half of the game state machine (create=1, start=2, play=3, pause=2, stop=1, destroy=0),
 * keeps the module objects passed to their nativeCreate (as the engine keeps them to call their
 * _xxx methods back) and records every native callback the Java side makes.
 */
public final class CocosEngine {

    /**
     * One native call made by the Java side.
     */
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }
    }

    public static final List<Call> calls = new ArrayList<>();
    public static final Map<Long, Object> gameSystems = new HashMap<>();
    public static final List<Object> modules = new ArrayList<>();
    public static long nextPtr = 0x7f000000L;
    public static boolean logCapture = false;
    /**
     * When set, the next state change fails with this message instead of completing.
     */
    public static String failNext = null;

    private CocosEngine() {
    }

    public static void reset() {
        calls.clear();
        gameSystems.clear();
        modules.clear();
        logCapture = false;
        failNext = null;
    }

    public static long newPtr() {
        nextPtr += 0x100;
        return nextPtr;
    }

    public static void record(String name, Object... args) {
        calls.add(new Call(name, args));
    }

    public static List<Object[]> calls(String name) {
        List<Object[]> found = new ArrayList<>();
        for (Call call : calls) {
            if (call.name.equals(name)) {
                found.add(call.args);
            }
        }
        return found;
    }

    /**
     * The arguments of the latest call of that name, or null.
     */
    public static Object[] last(String name) {
        List<Object[]> found = calls(name);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /**
     * The latest live module (created and not destroyed) of the given type.
     */
    public static <T> T module(Class<T> type) {
        for (int i = modules.size() - 1; i >= 0; i--) {
            if (type.isInstance(modules.get(i))) {
                return type.cast(modules.get(i));
            }
        }
        return null;
    }

    static void moduleCreated(String jniClass, Object module, long jniPtr) {
        modules.add(module);
        record(jniClass + ".nativeCreate", module, jniPtr);
    }

    static void moduleDestroyed(String jniClass, Object module, long jniPtr) {
        modules.remove(module);
        record(jniClass + ".nativeDestroy", module, jniPtr);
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
     * and argument count is taken.
     */
    public static Object invoke(Object target, String name, Object... args) {
        return call(target.getClass(), target, name, args);
    }

    public static Object invokeStatic(String className, String name, Object... args) {
        try {
            return call(Class.forName(className, true, CocosEngine.class.getClassLoader()), null, name, args);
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
                        throw new IllegalStateException(name, e.getCause() != null ? e.getCause() : e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no method " + name + " on " + type.getName());
    }
}
