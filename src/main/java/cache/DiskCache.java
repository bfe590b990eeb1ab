/*
 * Contract for a key-addressed cache whose entries are written from a zip archive.
 */
package cache;

import java.io.File;

import zip.ZipArchive;

/**
 * A disk cache: entries are written by key, looked up as files, and cleared.
 */
public interface DiskCache {
    void writeData(CacheKey key, ZipArchive writer);

    File getCacheFile(CacheKey key);

    void clear();
}
