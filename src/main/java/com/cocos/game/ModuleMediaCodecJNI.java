/*
 * Forwards the codec probe straight to MediaCodecProbe.hasCodec and returns its answer.
 */
package com.cocos.game;

public class ModuleMediaCodecJNI {

    public static boolean _Probe(boolean found, String name) {
        return MediaCodecProbe.hasCodec(found, name);
    }

}
