/*
 * A single-method callback with no return value and no default behaviour.
 */
package app.services;

/** Receives the error that ends a speech recognition. */
public interface AsrErrorCallback {
    void onFailure(Throwable throwable);
}
