/*
 * Reports the outcome of a script run by the engine to the listener stored on a ConfigHolder, when
 * both are present. A failure is sent as code -1 with a "fail:" prefixed message. A success sends
 * the bundle's string under key "0", or "{}" when no bundle comes back.
 */
package game.bridge;

import android.os.Bundle;

import com.cocos.game.CocosGameHandleV2;

import tech.sud.gip.core.ISUDListenerNotifyStateChange;

public class GameRunScriptListener implements CocosGameHandleV2.GameRunScriptListener {
    public final config.ConfigHolder callback;

    public GameRunScriptListener(config.ConfigHolder configHolder) {
        this.callback = configHolder;
    }

    @Override
    public void onFailure(Throwable error) {
        ISUDListenerNotifyStateChange listener;
        config.ConfigHolder configHolder = this.callback;
        // notifyListener is cast on every call, so it must hold an ISUDListenerNotifyStateChange
        // or null.
        if (configHolder != null && (listener = (ISUDListenerNotifyStateChange) configHolder.notifyListener) != null) {
            listener.onFailure(-1, "fail:" + error);
        }
    }

    @Override
    public void onSuccess(String result, Bundle bundle) {
        ISUDListenerNotifyStateChange listener;
        config.ConfigHolder configHolder = this.callback;
        if (configHolder != null && (listener = (ISUDListenerNotifyStateChange) configHolder.notifyListener) != null) {
            String data = "{}";
            if (bundle != null) {
                // If the bundle exists but has no key "0", getString returns null and that null is
                // passed on instead of "{}".
                data = bundle.getString("0");
            }
            listener.onSuccess(data);
        }
    }
}
