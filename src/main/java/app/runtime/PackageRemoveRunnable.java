/*
 * Delivers the result of a package removal. Every op first unregisters the owner's Future and task
 * by package name, then calls the listener. Op 0 reports success, op 1 a remove failure, and any
 * other op a not-exists failure.
 */
package app.runtime;

public final class PackageRemoveRunnable implements Runnable {

    public final int op;

    public final PackageRemoveTask owner;

    public PackageRemoveRunnable(PackageRemoveTask owner, int op) {
        this.op = op;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (op) {
            case 0: {
                // Once unregistered, a later cancelPackageRequest no longer finds this task.
                owner.futures.remove(owner.packageName);
                owner.tasks.remove(owner.packageName);
                owner.listener.onRemoveSuccess();
            }
            break;
            case 1: {
                owner.futures.remove(owner.packageName);
                owner.tasks.remove(owner.packageName);
                owner.listener.onRemoveFailure(new Throwable("game package remove failure"));
            }
            break;
            default: {
                owner.futures.remove(owner.packageName);
                owner.tasks.remove(owner.packageName);
                owner.listener.onRemoveFailure(new Throwable("game package not exists"));
            }
            break;
        }
    }

}
