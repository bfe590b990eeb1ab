/*
 * Callback given to the host's subpackage loader for one load request. It forwards failure,
 * progress and success to the native subpackage module, each tagged with the subpackage name so
 * native can match the result to its request.
 */
package com.cocos.game;

public final class SubpackageLoadHandle implements CocosGameHandleV2.GameLoadSubpackageHandle {
    public final SubpackageModule owner;
    public final String name;
    public final String path;

    public SubpackageLoadHandle(SubpackageModule owner, String name, String path) {
        this.owner = owner;
        this.name = name;
        this.path = path;
    }

    @Override
    public final void failure(String message) {
        // Argument order is name then message, as in the failure in SubpackageLoadTask.
        this.owner.nativeOnLoadSubpackageFailure(this.owner.gameSystem.getJNIPtr(), this.name, message);
    }

    @Override
    public final void progress(long totalBytes, long downloadedBytes) {
        this.owner.nativeOnLoadSubpackageProgress(this.owner.gameSystem.getJNIPtr(), this.name, totalBytes, downloadedBytes);
    }

    @Override
    public final void success() {
        // Success also passes back the requested path.
        this.owner.nativeOnLoadSubpackageSuccess(this.owner.gameSystem.getJNIPtr(), this.name, this.path);
    }
}
