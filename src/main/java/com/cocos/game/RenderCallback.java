/*
 * Marker interface with no methods; GameViewJNI casts any registered instance to
 * DrawFrameListenerAdapter.
 */
package com.cocos.game;

public interface RenderCallback {
}
