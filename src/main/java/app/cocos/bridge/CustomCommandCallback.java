/*
 * Adapts a Cocos custom-command handle to the CommandHandle interface by passing failure messages,
 * pushed results and success signals straight to the wrapped handle, adding no logic of its own.
 */
package app.cocos.bridge;

import com.cocos.game.CocosGameHandleV2;

import gamebridge.CommandHandle;

public final class CustomCommandCallback implements CommandHandle {

    public final CocosGameHandleV2.CustomCommandHandle handle;

    public CustomCommandCallback(CocosGameHandleV2.CustomCommandHandle handle) {
        this.handle = handle;
    }

    public final void reportFailure(String msg) {
        this.handle.failure(msg);
    }

    public final void reportResult(String result) {
        this.handle.pushResult(result);
    }

    public final void reportSuccess() {
        this.handle.success();
    }
}
