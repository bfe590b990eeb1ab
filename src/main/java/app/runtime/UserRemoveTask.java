/*
 * Removes one user's game data on a background thread and reports the outcome by posting a task to
 * a Handler. It deletes the temp and working directories named in a Bundle, then marks the
 * matching game record as removed. The first failure posts a failure task; otherwise a success
 * task is posted. removeUser drops a task's Future from a shared pending list by waiting on each
 * Future in turn.
 */
package app.runtime;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import app.core.PackageListFailTask;

import com.cocos.game.CocosGameUserManager;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class UserRemoveTask implements Runnable {
    public boolean finished;
    public final LinkedList pending;
    public final Bundle args;
    public final Handler handler;
    public final CocosGameUserManager.UserRemoveGameListener callback;
    public final UserRemoveTask userId;

    /**
     * Each get() blocks until that Future completes, and a Future whose get() throws is logged and
     * skipped. The list is changed only just before the break, so the iterator is never advanced
     * after a removal.
     */
    public static void removeUser(UserRemoveTask owner, UserRemoveTask task) {
        Iterator iterator = owner.pending.iterator();
        while(iterator.hasNext()) {
            Object future = iterator.next();
            try {
                UserRemoveTask taskRef = (UserRemoveTask)((Future)future).get();
                if(taskRef != task) {
                    continue;
                }

                owner.pending.remove(future);
            }
            catch(ExecutionException | InterruptedException e) {
                String message = e.getMessage();
                RuntimeUtils.postLog(5, "rt_user_remove_task", message);
                Log.e("rt_user_remove_task", message);
                continue;
            }

            break;
        }
    }

    @Override
    public void run() {
        PackageListFailTask successTask;
        String gameId;
        this.finished = true;
        Bundle args = this.args;
        String value = args.getString("rt_user_game_temp_path");
        Handler handler = this.handler;
        // A null path skips the deletion. A failed delete posts a failure task and returns, so the
        // working directory and the record are left as they are.
        if(value != null && !RuntimeUtils.deleteRecursive(new File(value))) {
            Throwable error = new Throwable("temp dir delete failure");
            handler.post(new PluginFailureTask(1, this, error));
            return;
        }

        value = args.getString("rt_user_game_working_path");
        if(value != null && !RuntimeUtils.deleteRecursive(new File(value))) {
            Throwable error = new Throwable("user dir delete failure");
            handler.post(new PluginFailureTask(1, this, error));
            return;
        }

        value = args.getString("rt_user_id");
        gameId = args.getString("rt_user_game_id");
        // The record is touched only when both ids are present. A missing record still counts as
        // success, and so does a missing id, which falls through to the success post at the end.
        if(value != null) {
            if(gameId != null) {
                GameRecord record = RuntimeUtils.queryGameInfo(value, gameId);
                if(record != null) {
                    // The record is flagged rather than deleted, and only a failed update of that
                    // flag reports an error.
                    record.mRemoved = 1;
                    if(!RuntimeUtils.updateGameInfo(record)) {
                        Throwable error = new Throwable("game remove failure");
                        handler.post(new PluginFailureTask(1, this, error));
                        return;
                    }
                }

                successTask = new PackageListFailTask(2, this);
                handler.post(successTask);
                return;
            }
        }

        successTask = new PackageListFailTask(2, this);
        handler.post(successTask);
    }

    public UserRemoveTask(Handler handler, LinkedList pending, Bundle args, CocosGameUserManager.UserRemoveGameListener listener) {
        this.finished = false;
        this.userId = this;
        this.handler = handler;
        this.pending = pending;
        this.args = args;
        this.callback = listener;
    }
}
