/*
 * Holds a Cocos system-permission-query handle so it can be passed wherever a
 * SystemPermissionHandle is expected; it adds no behaviour of its own.
 */
package app.cocos.bridge;

import com.cocos.game.CocosGameHandleV2;

import gamebridge.SystemPermissionHandle;

public final class SystemPermissionQueryCallback implements SystemPermissionHandle {
    public final CocosGameHandleV2.GameQuerySystemPermissionHandle systemPermissionHandle;
    public SystemPermissionQueryCallback(CocosGameHandleV2.GameQuerySystemPermissionHandle systemPermissionHandle) {
        this.systemPermissionHandle = systemPermissionHandle;
    }

}
