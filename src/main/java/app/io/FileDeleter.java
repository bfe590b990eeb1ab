/*
 * Works only on the local file system. delete empties a directory from the bottom up, since a
 * directory with contents cannot be deleted. isPackageValid checks a package path without changing
 * it.
 */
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

    /**
     * Whether an installed package is there: with a file name, that file in dir, not empty;
     * without, dir itself with something in it.
     */
    public static boolean isPackageValid(long mgId, String dir, String fileName) {
        if (dir == null || dir.length() == 0) {
            return false;
        }
        if (fileName == null) {
            String[] names = new File(dir).list();
            return names != null && names.length > 0;
        }
        File file = new File(dir, fileName);
        return file.isFile() && file.length() > 0;
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return false;
        }
        // listFiles can return null for an unreadable directory; then only the delete itself is
        // tried, and it fails if the directory still has contents.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // The result tells only whether this top entry was deleted. A failed child delete shows up
        // here as false when it leaves the directory non-empty.
        return file.delete();
    }
}
