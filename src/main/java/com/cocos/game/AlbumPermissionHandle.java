/*
 * Receives the host's answer to an album-permission query for a ScreenCaptureModule. When the read
 * permission is still not granted, it reports a listening failure through the module's screenshot
 * callback.
 */
package com.cocos.game;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public final class AlbumPermissionHandle implements CocosGameHandleV2.GameQuerySystemPermissionHandle {

    public final ScreenCaptureModule owner;

    public AlbumPermissionHandle(ScreenCaptureModule owner) {
        this.owner = owner;
    }

    @Override
    public final void continueQuerySystemPermission(String permission) {
        if (this.owner.pendingPaths.isEmpty()) {
            return;
        }
        // Only the module's own permission is handled, compared without regard to case.
        if (!permission.equalsIgnoreCase(this.owner.permission)) {
            return;
        }
        if (this.owner.pendingPaths.size() <= 0) {
            return;
        }
        // Drops the permission string from the owner's shared list, so a repeated callback finds
        // it empty and returns early.
        this.owner.pendingPaths.remove(this.owner.permission);
        Context context = this.owner.gameSystem.context;
        if (ContextCompat.checkSelfPermission(context, this.owner.permission) != PackageManager.PERMISSION_GRANTED) {
            this.owner.nativeOnUserCaptureScreen(this.owner.gameSystem.getJNIPtr(), "Listening failed: no permission to read album");
            return;
        }
    }
}
