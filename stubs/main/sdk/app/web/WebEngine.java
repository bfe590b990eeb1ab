package app.web;

import android.app.Activity;
import android.view.ViewGroup;

import app.control.EngineController;
import bridge.MgStateHandler;

/**
 * Stands in for the maker's SDK (the web runtime engine, a whole engine that cannot be had): a plain stand-in that
 * lets the project's code run.
 *
 * The engine of engine type 2 (web runtime) in the game container.
 */
public class WebEngine extends EngineController {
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
}
