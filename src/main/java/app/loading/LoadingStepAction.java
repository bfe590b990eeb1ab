/*
 * run returns nothing and throws no checked exception; params and extras are untyped, so each step
 * casts them.
 */
package app.loading;

import tech.sud.gip.core.GameInfo;

/** One step of the game loading sequence; it reports back through the loading model when done. */
public interface LoadingStepAction {
    void run(GameInfo gameInfo, Object params, Object extras);
}
