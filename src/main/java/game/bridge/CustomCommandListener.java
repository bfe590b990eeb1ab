/*
 * Forwards engine custom commands to a CustomCommandReceiver, wrapping each engine handle in a
 * CustomCommandCallback that the receiver uses to reply.
 */
package game.bridge;

import android.os.Bundle;

import com.cocos.game.CocosGameHandleV2;

import engine.CustomCommandReceiver;

public class CustomCommandListener implements CocosGameHandleV2.CustomCommandListener {
    public final CustomCommandReceiver commandHandler;

    public CustomCommandListener(CustomCommandReceiver commandHandler) {
        this.commandHandler = commandHandler;
    }

    @Override
    public void onCallCustomCommand(CocosGameHandleV2.CustomCommandHandle handle, Bundle params) {
        commandHandler.onCustomCommand(new app.cocos.bridge.CustomCommandCallback(handle), params);
    }

    /**
     * Synchronous calls take exactly the same path as asynchronous ones: the same wrapper type and
     * the same params. The receiver therefore cannot tell the two kinds apart.
     */
    @Override
    public void onCallCustomCommandSync(CocosGameHandleV2.CustomCommandHandle handle, Bundle params) {
        commandHandler.onCustomCommand(new app.cocos.bridge.CustomCommandCallback(handle), params);
    }
}
