/*
 * Handles the result of the plugin manager's single running scan. Each outcome takes the waiting
 * listeners from the manager's listings map, empties the map, and then sends the same result to
 * every listener in turn.
 */
package app.runtime;

import android.os.Bundle;

import com.cocos.game.CocosGamePluginManagerV2;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the plugin manager's one running listing and passes it to every listener that asked
 * meanwhile; the listing entry is cleared first, so the next listPlugin starts a new scan.
 */
public final class ListCallback implements CocosGamePluginManagerV2.PluginListListener {
    public final PluginManager manager;

    public ListCallback(PluginManager manager) {
        this.manager = manager;
    }

    private List takeListeners() {
        // The listeners entry holds every caller that asked for a listing while this scan was
        // running.
        List listeners = (List) this.manager.listings.get("listeners");
        // clear empties the whole map, not only that entry, and does so before any listener runs,
        // so a listener that calls listPlugin again starts a fresh scan.
        this.manager.listings.clear();
        // An empty list when no one was waiting, so the loops need no null check.
        return listeners != null ? listeners : new ArrayList();
    }

    @Override
    public final void onListSuccess(Bundle[] plugins) {
        for (Object listener : takeListeners()) {
            ((CocosGamePluginManagerV2.PluginListListener) listener).onListSuccess(plugins);
        }
    }

    @Override
    public final void onListFailure(Throwable throwable) {
        for (Object listener : takeListeners()) {
            ((CocosGamePluginManagerV2.PluginListListener) listener).onListFailure(throwable);
        }
    }
}
