/*
 * Reports an uninstall outcome to the owner's callback along with the plugin file. Ops 0 and 3
 * pass a plugin uninstall failure, while op 1, op 2 and any other value pass null as the error.
 */
package app.runtime;

public final class PluginUninstallRunnable implements Runnable {

    public final int op;

    public final UninstallTask owner;

    public PluginUninstallRunnable(UninstallTask owner, int op) {
        this.op = op;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (op) {
            case 0:
                owner.callback.onComplete(owner.pluginFile, new Throwable(
                        "plugin uninstall failure"));
                break;
            case 1:
                owner.callback.onComplete(owner.pluginFile, null);
                break;
            case 2: {
                owner.pluginFile.getName();
                owner.callback.onComplete(owner.pluginFile, null);
            }
            break;
            case 3:
                owner.callback.onComplete(owner.pluginFile, new Throwable(
                        "plugin uninstall failure"));
                break;
            // Unknown ops are handled like op 1.
            default:
                owner.callback.onComplete(owner.pluginFile, null);
                break;
        }
    }

}
