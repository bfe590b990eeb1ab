/*
 * Failure passes a code and text, as DownloadTask.fail does for every waiting listener.
 */
package app.packages;

/** Hears the outcome of one game-package download. */
public interface PackageListener {
    void onSuccess(String path, long totalSize);

    void onFailure(int code, String message);
}
