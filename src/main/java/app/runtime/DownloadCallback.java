/*
 * Every method takes the download's tag, so a single callback can tell apart several downloads
 * running at once.
 */
package app.runtime;

/**
 * Hears one download of the runtime's downloader, by its tag: start, each retry, progress in
 * bytes, the finished file's path, or the failure.
 */
public interface DownloadCallback {
    void onDownloadStart(String tag);

    /**
     * retry is the number of the attempt being retried.
     */
    void onDownloadRetry(int retry, String tag);

    void onProgress(String tag, long current, long total);

    void onFileDone(String tag, String path);

    void onDownloadFailure(String tag, Throwable throwable);
}
