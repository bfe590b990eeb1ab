/*
 * Process-wide holder for the account preferences, a main-thread dispatcher and the runtime and
 * core session handles. The constructor registers the new object as the singleton, so a GameEnv
 * must be built with a Context before any code calls getInstance. login posts a JSON body holding
 * the current session id through OkHttp without blocking, and the reply goes to a DispatchTask
 * built from the dispatcher and a callback that wraps the activity and the listener.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public final class GameEnv {
    public static GameEnv instance; // 单例
    public final SharedPreferences prefs;
    public final SessionIdHolder dispatcher;

    public static final HashMap cache = new HashMap<>();
    public engine.GameResult runtime;
    public core.CoreHandle session;

    {
        new HashMap<>();
        this.dispatcher = new SessionIdHolder();
        // The handler is bound to the main looper, so any work posted through it runs on the UI
        // thread.
        this.dispatcher.handler = new Handler(Looper.getMainLooper());
        MutableLiveData loginState = new MutableLiveData();
        MutableLiveData userProfile = new MutableLiveData();
        MutableLiveData accountInfo = new MutableLiveData();
        MutableLiveData roomInfo = new MutableLiveData();
    }

    public GameEnv(Context c) {
        // Each construction replaces the singleton, so the last GameEnv built is the one returned.
        instance = this;
        prefs = c.getSharedPreferences("sp_account", Context.MODE_MULTI_PROCESS);
    }

    public static GameEnv getInstance() {
        if (instance == null) {
            throw new IllegalStateException("GameEnv hasn't been initialized");
        }
        return instance;
    }

    public void login(Activity activity, PackageEventListener callback) {
        SessionIdHolder dispatcher = this.dispatcher;

        // The id sent is SessionIdHolder's static session id, not the stored user-id preference.
        String userId = SessionIdHolder.sessionId;

        callbacks.Callback cb = new callbacks.Callback(this, activity, callback, 11, false);
        OkHttpClient client = new OkHttpClient();
        String s;
        try {
            JSONObject object = new JSONObject();
            object.put("user_id", userId);
            object.put("app_id", "YOUR_APP_ID");
            s = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
            s = "";
        }
        RequestBody body = RequestBody.create(s, MediaType.get("application/json; charset=utf-8"));
        // The system property hellopink.login.url replaces the login server's address (a local
        // server in tests); without it the address below is used.
        String url = System.getProperty("hellopink.login.url", "https://api.example/login/v3");
        client.newCall(new Request.Builder().url(url).post(body).build())
                .enqueue(new app.sysalor.DispatchTask(dispatcher, cb, 8, false));
    }

    public String getUserId() {
        // Returns "1" when no user-id has been stored yet.
        return prefs.getString("user-id", "1");
    }

}
