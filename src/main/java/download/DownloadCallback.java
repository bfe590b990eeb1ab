/*
 * A one-field carrier; the archive reference is final and typed as Object, so readers must cast
 * it.
 */
package download;

/**
 * Carries the login's runtime-creation state (a zip.ZipArchive with GameEnv as owner and the login
 * callback as sink) to CompositeCallback kind 0.
 */
public final class DownloadCallback {
    public final Object archive;

    public DownloadCallback(Object archive) {
        this.archive = archive;
    }
}
