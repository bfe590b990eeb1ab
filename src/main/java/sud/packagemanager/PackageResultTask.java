/*
 * Turns an integer outcome from EmbeddedPackageTask into a single LoadCallback.onResult call with
 * an empty path and a false third argument; the task posts it to the UI thread.
 */
package sud.packagemanager;

import gamepackage.LoadCallback;

// 在主线程回调包加载结果：仅 resultCode 为 2（已安装同版本）时视为成功。
public final class PackageResultTask implements Runnable {
    public final int resultCode;
    public final LoadCallback callback;

    public PackageResultTask(LoadCallback callback, int resultCode) {
        this.resultCode = resultCode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.resultCode) {
            case 0:
                // Code 0 comes from a missing runtime host, 1 from an asset path with no version
                // and 3 from a failed copy; all of them report failure alike.
                this.callback.onResult("", false, false);
                return;
            case 1:
                this.callback.onResult("", false, false);
                return;
            case 2:
                this.callback.onResult("", true, false);
                return;
            default:
                this.callback.onResult("", false, false);
                return;
        }
    }
}
