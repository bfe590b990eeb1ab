/*
 * Callback that receives an audio configuration buffer on the main thread.
 */
package com.cocos.game;

import java.nio.ByteBuffer;

public interface AudioConfigListener {
    void mainThreadUpdateAudioConfig(ByteBuffer byteBuffer);
}
