/*
 * Holds a Cocos permission-query handle so it can be passed wherever a PermissionHandle is
 * expected; it adds no methods.
 */
package app.cocos.bridge;

import com.cocos.game.CocosGameHandleV2;

import gamebridge.PermissionHandle;

public final class PermissionQueryCallback implements PermissionHandle {
    public final CocosGameHandleV2.GameQueryPermissionHandle permissionHandle;
    public PermissionQueryCallback(CocosGameHandleV2.GameQueryPermissionHandle permissionHandle) {
        this.permissionHandle = permissionHandle;
    }

}
