/*
 * Holds the finished install task and reports its outcome. Id 1 becomes onInstallFailure with a
 * JSONException, and every other id, 0 and 2 included, becomes onInstallSuccess with the same
 * args.
 */
package app.runtime;

import org.json.JSONException;

/**
 * The end of a plugin install, on the main thread. 0: the same package is installed already,
 * which counts as success. 1: the hash could not be put into the detail JSON. 2: the hash is
 * saved, the install succeeded.
 */
public final class PluginHashTask implements Runnable {
    public final PluginInstallTask task;
    public final int id;

    public PluginHashTask(PluginInstallTask task, int id) {
        this.task = task;
        this.id = id;
    }

    @Override
    public final void run() {
        if (this.id == 1) {
            this.task.listener.onInstallFailure(this.task.args, new JSONException("plugin hash save failure"));
            return;
        }
        this.task.listener.onInstallSuccess(this.task.args);
    }
}
