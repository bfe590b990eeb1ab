package com.cocos.game;

/**
 * Holds the native pointer and upload task id for upload callbacks; the url argument is accepted
 * but not stored.
 */
public final class PathRecord {

    public final long nativePtr;
    public final String taskId;

    public PathRecord(long nativePtr, String taskId, String url) {
        this.nativePtr = nativePtr;
        this.taskId = taskId;
    }
}
