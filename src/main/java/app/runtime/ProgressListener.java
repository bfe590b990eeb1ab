package app.runtime;

/**
 * Receives progress, completion, cancel and error events for one operation.
 */
public interface ProgressListener {
    boolean isCanceled();
    void onCanceled();
    void onProgress(float progress);
    void onComplete();
    void onError(Exception e);
}
