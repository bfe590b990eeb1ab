/*
 * Wraps a draw frame listener in the RenderCallback type that setRenderCallback takes.
 */
package com.cocos.game;

public final class DrawFrameListenerAdapter implements RenderCallback {
    public final CocosGameHandleV2.GameDrawFrameListener listener;

    public DrawFrameListenerAdapter(CocosGameHandleV2.GameDrawFrameListener listener) {
        this.listener = listener;
    }
}
