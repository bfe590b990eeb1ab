/*
 * Each event is a separate call with no return value; progress passes current and total as longs,
 * so sizes above 2 GB fit.
 */
package engine;

/**
 * Told how downloading a game package goes: start, retries, progress, the downloaded file's path
 * or the failure.
 */
public interface DownloadCallback {
    void onDownloadStart();

    void onDownloadRetry(int retry);

    void onDownloadProgress(long current, long total);

    void onDownloadSuccess(String path);

    void onDownloadFailure(Throwable throwable);
}
