/*
 * Subclasses still implement run; the fetched game info stays null until it is set.
 */
package app.loading;

import tech.sud.gip.core.GameInfo;

/** A loading step that also carries the game info it fetched (step 1: get the game's info). */
public abstract class LoadStep implements LoadingStepAction {
    public GameInfo gameInfo;
}
