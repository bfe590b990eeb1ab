/*
 * Looks up java.lang.ref.Cleaner by reflection once, at class load, and offers registerCleanup to
 * attach a cleanup action to an object. If the lookup throws, both fields stay null.
 */
package com.cocos.game;

import java.lang.reflect.Method;

public abstract class CleanerRegistry {

    public static Object cleaner;
    public static final Method registerMethod;

    static {
        Object cleanerInstance;
        Method method;
        try {
            Class<?> cleanerClass = Class.forName("java.lang.ref.Cleaner");
            Method createMethod = cleanerClass.getMethod("create");
            cleanerInstance = createMethod.invoke(null);
            method = cleanerClass.getMethod("register", Object.class, Runnable.class);
        } catch (Throwable ignored) {
            cleanerInstance = null;
            method = null;
        }
        cleaner = cleanerInstance;
        registerMethod = method;
    }

    /**
     * Returns false when there is no cleaner or the reflective call throws, and true once the
     * action is registered; the Cleanable that register returns is discarded.
     */
    public static boolean registerCleanup(Object ref, Runnable action) {
        if (cleaner == null) {
            return false;
        }
        try {
            registerMethod.invoke(cleaner, ref, action);
        } catch (Exception ignored) {
            return false;
        }
        return true;
    }
}
