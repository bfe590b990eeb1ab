/*
 * Removal reports either success with no data or a failure throwable.
 */
package gameruntime;

/**
 * Told how removing an installed game package ended.
 */
public interface PackageRemoveCallback {
    void onRemoveSuccess();

    void onRemoveFailure(Throwable error);
}
