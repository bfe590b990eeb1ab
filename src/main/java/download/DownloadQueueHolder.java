/*
 * Holds a single DownloadManager, created when the class loads, that every caller shares.
 */
package download;

/** The SDK's one download queue. */
public final class DownloadQueueHolder {
    public static final DownloadManager manager = new DownloadManager();

    private DownloadQueueHolder() {
    }
}
