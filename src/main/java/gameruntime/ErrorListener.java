/*
 * ActivityResultHandler implements this for id 16, where success moves loading to its next step;
 * progress is a float fraction, not a percentage.
 */
package gameruntime;

/**
 * Told how installing a game package goes: start, progress (0..1), success or the failure.
 */
public interface ErrorListener {
    void onInstallStart();

    void onInstallProgress(float progress);

    void onInstallSuccess();

    void onInstallFailure(Throwable error);
}
