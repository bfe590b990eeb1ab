/*
 * OkHttp callback for the plugin list. Success and every kind of failure all go through
 * notifyPending, which hands the one outcome to every queued holder.
 */
package network;

import android.os.Handler;
import android.os.Looper;

import app.core.CoreNotifyTask;
import app.ui.PendingRegistry;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * The reply to the plugin list request: every plugin installer waiting in PendingRegistry gets the
 * list (or the failure) on the main thread through CoreNotifyTask 8, and the waiting list is
 * emptied so the next installer asks again.
 */
public final class PluginListCallback implements Callback {

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // try-with-resources closes the body on every path, and a non-2xx code or a missing body
        // becomes an IOException carrying the code.
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful() || body == null) {
                notifyPending(null, new IOException("plugin list http code " + response.code()));
                return;
            }
            // A body that is not a JSON object throws here, and the holders receive that exception
            // as the failure.
            notifyPending(new JSONObject(body.string()), null);
        } catch (Exception e) {
            notifyPending(null, e);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        notifyPending(null, e);
    }

    private static void notifyPending(JSONObject pluginInfo, Throwable throwable) {
        // Posting to the main looper keeps holder notification off the OkHttp worker thread.
        Handler handler = new Handler(Looper.getMainLooper());
        ArrayList pending = PendingRegistry.pending;
        synchronized (pending) {
            for (Object holder : pending) {
                handler.post(new CoreNotifyTask(holder, throwable, 8, pluginInfo));
            }
            // The list is cleared under the same lock, so a holder added afterwards is not given
            // this result.
            pending.clear();
        }
    }
}
