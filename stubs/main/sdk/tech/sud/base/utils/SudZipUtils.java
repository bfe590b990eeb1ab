// Stands in for the maker's SDK (tech.sud.base.utils.SudZipUtils), which cannot be had: called members only.
package tech.sud.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tech.sud.logger.LogUtils;

/**
 * The SDK's zip helper.
 */
public final class SudZipUtils {
    private SudZipUtils() {
    }

    /**
     * Zips every file under dir into zipFile, with entry names relative to dir. Returns false (and
     * logs) when the directory is missing or writing fails.
     */
    public static boolean zipDirectory(File dir, File zipFile) {
        if (dir == null || !dir.isDirectory()) {
            return false;
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            addDir(zip, dir, "");
            return true;
        } catch (IOException e) {
            LogUtils.file("SudZipUtils", "zipDirectory error:" + LogUtils.getErrorInfo(e));
            return false;
        }
    }

    private static void addDir(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        byte[] buffer = new byte[8192];
        for (File file : files) {
            String name = prefix + file.getName();
            if (file.isDirectory()) {
                addDir(zip, file, name + "/");
                continue;
            }
            zip.putNextEntry(new ZipEntry(name));
            try (InputStream in = new FileInputStream(file)) {
                int read;
                while ((read = in.read(buffer)) > 0) {
                    zip.write(buffer, 0, read);
                }
            }
            zip.closeEntry();
        }
    }
}
