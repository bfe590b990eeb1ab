/*
 * Looks up a config value by key from native code as a JSON string, passing the given default
 * through.
 */
package com.cocos.game;

class GameConfigImpl extends GameConfigJNI {

    public GameConfigImpl() {}

    public static String GetConfigJsonString(String key, String defaultVal) {
        return NativeGetConfigJsonString(key, defaultVal);
    }

}
