/*
 * Callback that records the outcome of one removal in its own fields and also writes it to the log
 * file.
 */
package result;

import gameruntime.PackageRemoveCallback;

import tech.sud.logger.LogUtils;

/** The end of removing an evicted package from the runtime: logged, and kept for whoever asks. */
public final class RemoveResult implements PackageRemoveCallback {
    /**
     * Set on both success and failure; error tells them apart and stays null on success.
     */
    public boolean done;
    public Throwable error;

    @Override
    public void onRemoveSuccess() {
        done = true;
        LogUtils.file("CocosRealSudGamePackageManager", "removeCachePackageFile success");
    }

    @Override
    public void onRemoveFailure(Throwable error) {
        done = true;
        this.error = error;
        LogUtils.file("CocosRealSudGamePackageManager", "removeCachePackageFile fail:" + error);
    }
}
