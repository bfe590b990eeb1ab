package com.cocos.game;

/**
 * Holds a capture timestamp and path; the dir argument is accepted but not stored.
 */
public final class PathRecord {

    public final long timestamp;
    public final String path;

    public PathRecord(long timestamp, String path, String dir) {
        this.timestamp = timestamp;
        this.path = path;
    }
}
