/*
 * Receives the outcome of runtime creation: an error text or the ready runtime.
 */
package app.ui;

import engine.GameResult;

public interface PackageEventListener {
    void onRuntimeError(String error);

    void onRuntimeReady(GameResult result);
}
