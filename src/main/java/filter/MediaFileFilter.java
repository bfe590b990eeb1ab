/*
 * Keeps everything that is not a directory, so paths that do not exist and special files also
 * pass.
 */
package filter;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files of a folder and skips its sub-folders.
 */
public final class MediaFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        return !file.isDirectory();
    }
}
