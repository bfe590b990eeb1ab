/*
 * Carries what a photo-album save needs across a storage permission request, so the save and its
 * command answer can resume afterwards.
 */
package app.ui;

import app.cocos.bridge.CustomCommandCallback;

/**
 * A save to the photo album parked until storage access is granted: the game's file, the game it
 * belongs to and the command whose answer waits for the save.
 */
public final class CoreDownloader {
    public String filePath;
    public CustomCommandCallback callback;
    public String gameId;
}
