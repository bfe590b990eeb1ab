/*
 * Waits for the root view's first pre-draw and then removes itself, so it fires once. It posts a
 * PackageListFailTask with code 16 to run on a later pass of the message loop. Returning true lets
 * that draw go ahead.
 */
package app.ui;

import android.view.ViewTreeObserver;

import app.core.PackageListFailTask;
import global.sud.hellopink.GameActivity;
import handlers.ActivityResultHandler;

public final class PreDrawWaiter implements ViewTreeObserver.OnPreDrawListener {
    public final ActivityResultHandler host;
    public final GameInfo gameInfo;

    public PreDrawWaiter(ActivityResultHandler host, GameInfo gameInfo) {
        this.host = host;
        this.gameInfo = gameInfo;
    }

    @Override
    public final boolean onPreDraw() {
        final GameActivity activity = (GameActivity) host.target;
        activity.rootView.getViewTreeObserver().removeOnPreDrawListener(this);
        activity.rootView.postDelayed(new PackageListFailTask(16, this), 0L);
        return true;
    }
}
