package app.io;

import java.io.File;

/**
 * Deletes a file or a directory tree by path; a missing path is ignored.
 */
public final class FileDeleter {
    private FileDeleter() {
    }

    public static boolean delete(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return false;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
