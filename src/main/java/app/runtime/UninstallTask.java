/*
 * Removes an installed plugin's detail metadata and then its package file, then posts a
 * PluginUninstallRunnable with a result code to the handler. Which code is posted depends on which
 * deletions were attempted and whether they succeeded.
 */
package app.runtime;

import android.os.Handler;

import java.io.File;

import app.playback.ComponentHolder;

public final class UninstallTask implements Runnable {
    public final File detailFile;
    public final File pluginFile;
    public final ComponentHolder callback;
    public final Handler handler;

    public UninstallTask(
            Handler handler,
            File pluginFile,
            File detailFile,
            ComponentHolder callback) {
        super();
        this.handler = handler;
        this.pluginFile = pluginFile;
        this.detailFile = detailFile;
        this.callback = callback;
    }

    @Override
    public final void run() {
        File pluginFile = this.pluginFile;
        pluginFile.getAbsolutePath();

        File detailFile = this.detailFile;

        // The package is touched only if the detail file was absent or was deleted. If deleting an
        // existing detail file fails, code 3 is posted when the package still exists and code 1
        // when it does not.
        boolean exists = detailFile.exists();
        Handler handler = this.handler;

        boolean successDetail = false;
        if (exists) {
            successDetail = RuntimeUtils.deleteRecursive(detailFile);
        }

		if (exists && !successDetail) {
			boolean exists2 = pluginFile.exists();
            if (exists2) {
			   	handler.post(new PluginUninstallRunnable(this, 3));
			}
		    else {
                handler.post(new PluginUninstallRunnable(this, 1));
		    }
		}
        else {
			// In this branch, code 4 is posted when the package was deleted, 0 when deleting it
			// failed, and 2 when there was no package file.
			boolean exists2 = pluginFile.exists();
            if (exists2) {

                boolean result = RuntimeUtils.deleteRecursive(pluginFile);
            
                if (result) {
                    handler.post(new PluginUninstallRunnable(this, 4));
                }
				else {
			        handler.post(new PluginUninstallRunnable(this, 0));
				}
            }
		    else {
		        handler.post(new PluginUninstallRunnable(this, 2));
			}
        }
    }
}
