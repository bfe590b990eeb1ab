/*
 * Passes each package-install event from the engine's package manager straight to an ErrorListener
 * with the same arguments: start, progress, success and failure. It adds no state and no
 * filtering.
 */
package game.bridge;

import com.cocos.game.CocosGamePackageManager;

public class PackageInstallListener implements CocosGamePackageManager.PackageInstallListener {
    public final gameruntime.ErrorListener installCallback;

    public PackageInstallListener(gameruntime.ErrorListener installCallback) {
        this.installCallback = installCallback;
    }

    @Override
    public void onInstallFailure(Throwable error) {
        this.installCallback.onInstallFailure(error);
    }

    @Override
    public void onInstallProgress(float progress) {
        // Progress is forwarded exactly as received, so its range is whatever the engine reports.
        this.installCallback.onInstallProgress(progress);
    }

    @Override
    public void onInstallStart() {
        this.installCallback.onInstallStart();
    }

    @Override
    public void onInstallSuccess() {
        this.installCallback.onInstallSuccess();
    }

}
