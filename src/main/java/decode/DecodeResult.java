/*
 * Installs start only through process. process sets busy and leaves the head of the queue in place
 * while that install runs. The package manager is looked up from the runtime again at each start.
 */
package decode;

import app.playback.ComponentHolder;
import app.runtime2.SessionArgs;

import game.bridge.PackageManagerHolder;

import java.util.ArrayList;

import scheduler.TaskScheduler;

/**
 * The SDK's game-package install queue (one shared instance, RuntimeConstants.decodeResult): the
 * queued installs (SessionArgs) run one at a time on the runtime's package manager, and each
 * install's end takes it off the queue and starts the next (ComponentHolder's install role).
 * Callers hold this object's lock.
 */
public final class DecodeResult {
    public final int kind;
    /**
     * A raw list whose entries are cast to SessionArgs when taken; index 0 is the install that is
     * running or the next to run.
     */
    public final ArrayList queue = new ArrayList();
    public boolean busy;

    public DecodeResult(int kind) {
        this.kind = kind;
    }

    /** Starts the install at the head of the queue, unless one is running or none is queued. */
    public void process() {
        if (busy || queue.isEmpty()) {
            return;
        }
        // Set before installing, so any further process call returns at once while this install
        // runs.
        busy = true;
        SessionArgs args = (SessionArgs) queue.get(0);
        PackageManagerHolder holder = (PackageManagerHolder) TaskScheduler.runtime.getManager("rt_manager_game_package");
        holder.packageManager.installPackage(args.bundle, new ComponentHolder(kind, args));
    }
}
