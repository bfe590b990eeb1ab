/*
 * Receives a permission request's outcome, either granted or denied.
 */
package app.media;

public interface ResultCallback {
    void onGranted();
    void onDenied();
}
