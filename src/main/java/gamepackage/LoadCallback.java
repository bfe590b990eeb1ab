/*
 * All three facts arrive in one call, so callers must check success before they use path.
 */
package gamepackage;

/**
 * The outcome of loading a game package: the package path (empty when none), whether a usable
 * package is there, and whether it came from the download cache rather than the app's assets.
 */
public interface LoadCallback {

    void onResult(String path, boolean success, boolean cached);
}
