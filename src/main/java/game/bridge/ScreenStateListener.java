/*
 * Answers true to every engine request to change screen brightness or keep the screen on, without
 * reading the requested value or the bundle.
 */
package game.bridge;

import android.os.Bundle;

import com.cocos.game.CocosGameHandleV2;

import app.ui.RuntimeHolder;

public class ScreenStateListener implements CocosGameHandleV2.GameScreenStateChangeListener {
    public final RuntimeHolder screenState;

    public ScreenStateListener(RuntimeHolder screenState) {
        this.screenState = screenState;
    }

    @Override
    public boolean queryChangeScreenBrightness(float brightness, Bundle bundle) {
        screenState.getClass();
        return true;
    }

    @Override
    public boolean queryChangeScreenKeepOn(boolean keepOn, Bundle bundle) {
        screenState.getClass();
        return true;
    }
}
