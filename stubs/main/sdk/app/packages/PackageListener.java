// Stands in for the maker's SDK (the listener of a game-package download), which cannot be had: what
// ComponentHolder's download role passes on.
package app.packages;

/** Hears the outcome of one game-package download. */
public interface PackageListener {
    void onSuccess(String path, long totalSize);

    void onFailure(int code, String message);
}
