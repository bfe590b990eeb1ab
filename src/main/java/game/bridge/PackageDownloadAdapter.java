/*
 * Passes each package download event from the engine's package manager straight to the app's
 * DownloadCallback: start, progress as current and total, retry with its code, success with the
 * package path, and failure with the throwable.
 */
package game.bridge;

import com.cocos.game.CocosGamePackageManager;

import engine.DownloadCallback;

public final class PackageDownloadAdapter implements
        CocosGamePackageManager.PackageDownloadListener {

    /**
     * No method checks this for null, so it must be non-null for any event to be delivered.
     */
    public final DownloadCallback downloadListener;

    public PackageDownloadAdapter(DownloadCallback downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public void onDownloadFailure(Throwable throwable) {
        this.downloadListener.onDownloadFailure(throwable);
    }

    @Override
    public void onDownloadProgress(long current, long total) {
        this.downloadListener.onDownloadProgress(current, total);
    }

    @Override
    public void onDownloadRetry(int pkgCode) {
        this.downloadListener.onDownloadRetry(pkgCode);
    }

    @Override
    public void onDownloadStart() {
        this.downloadListener.onDownloadStart();
    }

    @Override
    public void onDownloadSuccess(String pkgPath) {
        this.downloadListener.onDownloadSuccess(pkgPath);
    }
}
