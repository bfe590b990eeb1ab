/*
 * Holds no state, and its NativeInit does nothing.
 */
package com.cocos.game;

final class ModuleRuntimeAudioJNI  {

    public ModuleRuntimeAudioJNI() {}

    public static void NativeInit() {
        // Intentionally empty.
    }

}
