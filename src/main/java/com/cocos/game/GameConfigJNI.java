/*
 * Declares the native lookup of a config entry's JSON string by key, with a fallback default.
 */
package com.cocos.game;

abstract class GameConfigJNI {
    public GameConfigJNI() {}

    public static native String NativeGetConfigJsonString(String key, String defaultVal);
}
