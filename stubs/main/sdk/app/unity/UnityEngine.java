// Stands in for the maker's SDK (its engine-5 runtime), which cannot be had: what ComponentHolder's loading role
// calls.
package app.unity;

import app.control.EngineController;
import app.stats.LoadGameStats;

/** The engine-5 runtime; start marks the launch in the attached stats. */
public final class UnityEngine extends EngineController {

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
