// Stands in for the maker's SDK (its engine-2 web runtime), which cannot be had: what ComponentHolder's loading
// role calls.
package app.web;

import android.app.Activity;
import android.view.ViewGroup;

import app.control.EngineController;
import app.stats.LoadGameStats;
import bridge.MgStateHandler;

/** The engine-2 runtime in the game container; start marks the launch in the attached stats. */
public final class WebEngine extends EngineController {
    public final Activity activity;
    public final Object appData;
    public final Object sessionParams;
    public final ViewGroup container;
    public final MgStateHandler stateHandler;

    public WebEngine(Activity activity, Object appData, Object sessionParams, ViewGroup container, MgStateHandler stateHandler) {
        this.activity = activity;
        this.appData = appData;
        this.sessionParams = sessionParams;
        this.container = container;
        this.stateHandler = stateHandler;
    }

    @Override
    public void attach(LoadGameStats stats) {
        this.stats = stats;
    }

    @Override
    public void start() {
        started = true;
        if (stats != null) {
            stats.launchTimer.start();
        }
    }
}
