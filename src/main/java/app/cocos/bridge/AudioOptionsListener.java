/*
 * Answers the Cocos game's audio-options query by having the WebEngine stored in the shared
 * ConfigHolder request audio focus, with a new PackageInstallTask as its focus listener.
 * holder.value must hold a WebEngine when a query arrives, or the cast fails.
 */
package app.cocos.bridge;

import android.os.Bundle;

import com.cocos.game.CocosGameAudioSession;

import webengine.PackageInstallTask;
import webengine.WebEngine;

import wrapper.ConfigHolder;

public final class AudioOptionsListener implements CocosGameAudioSession.GameQueryAudioOptionsListener {
    public final ConfigHolder holder;

    public AudioOptionsListener(ConfigHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onQueryAudioOptions(CocosGameAudioSession.GameQueryAudioOptionsHandle gameQueryAudioOptionsHandle, Bundle bundle) {
        WebEngine engine = (WebEngine) holder.value;
        // The null check means only the first query requests focus; later queries find the stored
        // listener and do nothing.
        if (engine.focusListener == null) {
            engine.focusListener = new PackageInstallTask();
            engine.audioManager.requestAudioFocus(engine.focusListener, 3, 3);
        }

    }

}
