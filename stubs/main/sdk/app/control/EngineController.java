// Stands in for the maker's SDK (its game-engine interface), which cannot be had: the members ComponentHolder's
// loading role calls.
package app.control;

import app.stats.LoadGameStats;

/** A game engine the SDK can start; stats are attached before start. */
public interface EngineController {
    void attach(LoadGameStats stats);

    void start();
}
