package app.runtime;

/**
 * Receives start, progress, completion and error events for one operation.
 */
public interface ProgressListener {
    boolean isCancelled();
    void onStart();
    void onProgress(float progress);
    void onComplete();
    void onError(Exception e);
}
