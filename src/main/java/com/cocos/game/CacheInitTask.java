/*
 * Builds the download dispatcher from a cache directory, size limit and the game system's HTTP
 * cache, and stores it in the JNI object's downloadListener field.
 */
package com.cocos.game;

public final class CacheInitTask implements Runnable {

    public final DownloadClientJNI jni;
    public final String cacheDir;
    public final int maxSize;

    public CacheInitTask(DownloadClientJNI jni, String cacheDir, int maxSize) {
        this.jni = jni;
        this.cacheDir = cacheDir;
        this.maxSize = maxSize;
    }

    @Override
    public void run() {
        // Replaces any earlier dispatcher; DownloadStartTask reads this field, so this must run
        // first.
        jni.downloadListener = new HttpDispatcher(cacheDir, maxSize, jni.gameSystem.getHttpCache());
    }
}
