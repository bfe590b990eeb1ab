/*
 * A single callback that reports an MD5 comparison for a downloaded file, carrying both the
 * expected and the computed digest.
 */
package app.preload;

import java.io.File;

/** Hears whether a downloaded package's MD5 matched the expected one. */
public interface PreloadListener {
    void onMd5Checked(File file, String checkMd5, boolean isMatch, String fileMd5);
}
