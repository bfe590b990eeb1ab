/*
 * Lets tests act as the native side: newHandle builds a game handle through GameHandles with the
 * test application, call finds a method by name and parameter count and invokes it, and construct
 * calls a declared constructor. A reflection failure becomes an AssertionError so the test fails
 * outright, while an exception thrown by the invoked method itself is rethrown as the cause of a
 * RuntimeException.
 */
package com.cocos.game;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.robolectric.RuntimeEnvironment;

/**
 * What the tests do in the engine's place: build the game handle as the runtime does, and call the
 * modules' private "_" entry points by reflection, as JNI does.
 */
final class EngineSide {
    private EngineSide() {
    }

    /** A game handle built as GameRuntimeImpl builds it (GameHandles, view type 1). */
    static CocosGameHandleBase newHandle() {
        try {
            return GameHandles.create(RuntimeEnvironment.getApplication());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Calls the method of that name (the only one with as many parameters) on target. */
    static Object call(Object target, String name, Object... args) {
        // A Class target means a static call: the search starts at that class and invoke gets a
        // null receiver.
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        // Walks up the superclasses so private methods declared in a base class are found too; the
        // first declared method with a matching name and parameter count wins, so overloads of
        // equal arity are not told apart by argument types.
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target instanceof Class ? null : target, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        // Unwraps the reflective wrapper so the test sees the exception the method
                        // itself threw.
                        throw new RuntimeException(e.getCause());
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    /** Builds an engine-owned object through its (possibly private) constructor. */
    static <T> T construct(Class<T> type, Class<?>[] params, Object... args) {
        try {
            Constructor<T> c = type.getDeclaredConstructor(params);
            c.setAccessible(true);
            return c.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
