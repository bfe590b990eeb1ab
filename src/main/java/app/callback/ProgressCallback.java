/*
 * Stores the last downloaded and total byte counts. The class is not final, so subclasses can
 * override onProgress.
 */
package app.callback;

/** Receives the progress of a download: bytes so far of the total. */
public class ProgressCallback {
    public long downloaded;
    public long total;

    public void onProgress(long downloaded, long total) {
        this.downloaded = downloaded;
        this.total = total;
    }
}
