/*
 * Main-thread task for one subpackage load: it gives the host loader a SubpackageLoadHandle and
 * the path, or reports failure to native at once when no loader is set.
 */
package com.cocos.game;

public final class SubpackageLoadTask implements Runnable {

    public final SubpackageModule owner;
    public final String name;
    public final String path;

    public SubpackageLoadTask(SubpackageModule owner, String name, String path) {
        this.owner = owner;
        this.name = name;
        this.path = path;
    }

    @Override
    public final void run() {
        // The listener is read when the task runs, not when it was posted, so a loader set in
        // between is still used.
        CocosGameHandleV2.GameLoadSubpackageListener gameLoadSubpackageListener = this.owner.loadListener;
        if (gameLoadSubpackageListener == null) {
            this.owner.nativeOnLoadSubpackageFailure(this.owner.gameSystem.getJNIPtr(), this.name, "can't find subpackage loader");
            return;
        }
        CocosGameHandleV2.GameLoadSubpackageHandle handle = new SubpackageLoadHandle(this.owner, this.name, this.path);
        gameLoadSubpackageListener.onLoadSubpackage(handle, this.path);
    }
}
