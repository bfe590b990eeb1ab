/*
 * Forwards package-removal success or failure from the engine to a PackageRemoveCallback
 * unchanged, passing any failure's Throwable through as received.
 */
package game.bridge;

import com.cocos.game.CocosGamePackageManager;

import gameruntime.PackageRemoveCallback;

public class PackageRemoveListener implements CocosGamePackageManager.PackageRemoveListener {
    public final PackageRemoveCallback removeCallback;

    public PackageRemoveListener(PackageRemoveCallback removeCallback) {
        this.removeCallback = removeCallback;
    }

    @Override
    public void onRemoveFailure(Throwable error) {
        removeCallback.onRemoveFailure(error);
    }

    @Override
    public void onRemoveSuccess() {
        removeCallback.onRemoveSuccess();
    }

}
