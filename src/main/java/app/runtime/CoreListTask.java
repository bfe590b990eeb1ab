/*
 * Scans the cores dir on the calling thread and builds one Bundle per installed core, then posts
 * the whole list to the listener on the main thread. done is set before the post, and the list is
 * never touched again after that. This code only ever reports success, including with an empty
 * array.
 */
package app.runtime;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cocos.game.CocosGameCoreManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import app.playback.ComponentHolder;

/**
 * Lists the installed cores on the executor: every folder of the cores dir with a readable
 * detail.json, as rt_core_path, rt_core_version and rt_core_version_desc (entry 5 of the detail).
 */
public final class CoreListTask implements Runnable {
    public final String coresDir;
    public final CocosGameCoreManager.CoreListListener listener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean done = false;

    public CoreListTask(String coresDir, CocosGameCoreManager.CoreListListener listener) {
        this.coresDir = coresDir;
        this.listener = listener;
    }

    @Override
    public final void run() {
        final List<Bundle> cores = new ArrayList<>();
        // listFiles returns null when the cores dir is missing; the listener then gets an empty
        // array.
        File[] dirs = new File(coresDir).listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                File detail = new File(dir, "detail.json");
                // Plain files, and folders without a detail.json, are skipped.
                if (!dir.isDirectory() || !detail.exists()) {
                    continue;
                }
                ComponentHolder holder = new ComponentHolder(detail.getAbsolutePath());
                // A detail that yields no version is skipped rather than listed with a null
                // version.
                if (holder.getVersion() == null) {
                    continue;
                }
                Bundle bundle = new Bundle();
                bundle.putString("rt_core_path", dir.getAbsolutePath());
                bundle.putString("rt_core_version", holder.getVersion());
                // optString with a null default gives null when entry 5 is absent; the cast
                // requires the holder's target to be a JSONArray.
                bundle.putString("rt_core_version_desc", ((JSONArray) holder.target).optString(5, null));
                cores.add(bundle);
            }
        }
        done = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The array is built on the main thread, after the worker has finished adding to
                // the list.
                listener.onListSuccess(cores.toArray(new Bundle[0]));
            }
        });
    }
}
