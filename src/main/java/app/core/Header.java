/*
 * Runs the SDK init against the server and provides the blocking JSON post that other SDK calls
 * use. request stores the init's result callback and starts attempt 1 of retry. retry sleeps on
 * the task executor for the environment's delay, posts the init body, parses the reply into a
 * ConfigManager and posts it to the UI thread; failed attempts go to the RetryingCallback.
 * Listeners added by addInitListener hear a failure through notifyFail, which resets the init
 * flags. The single instance holds this shared state, and the listener methods synchronize on it.
 */
package app.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import android.os.SystemClock;

import app.config.ConfigProvider;
import app.error.LoadError;
import app.net.events.CompositeEventListener;
import app.net.events.RequestDecorator;
import app.net.events.ResultCallback;
import core.CoreExecutors;
import logging.RequestExtras;
import org.json.JSONObject;
import sdk.ZipUtils;
import settings.ConfigManager;
import tech.sud.gip.base.ThreadUtils;
import tech.sud.gip.core.ISUDListenerInitSDK;
import tech.sud.logger.LogUtils;
import net.HttpClients;
import net.RequestFactory;
import okhttp3.EventListener;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The SDK's HTTP service: the server addresses it posts to, the retry tables of its init request,
 * and the synchronous JSON post every SDK report and query goes through.
 */
public final class Header {
    public static final String TAG = "SUD_GIP " + Header.class.getSimpleName();
    public static final String LOG_TAG = "SudHttp";

    /** Retry delays (ms) of the init request per environment; their lengths bound the attempts. */
    public static final long[] defaultRetries = {0L, 1000L, 2000L};
    public static final long[] retriesForEnv2 = {0L, 1000L, 2000L};
    public static final long[] retriesForEnv3 = {0L, 1000L};
    public static final long[] retriesForEnv4 = {0L};

    /** The SDK's HTTP service: the server address it posts to and the init state. */
    public static final Header instance = new Header();

    /** The init API's path under the SDK address (the hellopink.sdk.url setting). */
    public static final String INIT_PATH = "/sdk/get_sdk_token";

    public String baseUrl;
    public String reportUrl;

    /** Filled from the init reply: the app, the SDK token, the game id and key. */
    public String appId;
    public String sdkToken;
    public String gameId;
    public String gameKey;
    public boolean ready;

    /** The init's listeners while it runs; null once they have been told. */
    public ArrayList listeners;
    /**
     * notifyFail clears both flags; every addInitListener call also sets initializing.
     */
    public final AtomicBoolean initStarted = new AtomicBoolean(false);
    public final AtomicBoolean initializing = new AtomicBoolean(false);
    /** The init request's events, and the events of its retries. */
    public final CompositeEventListener initEvents = new CompositeEventListener();
    public final CompositeEventListener fallbackEvents = new CompositeEventListener();
    /** The running init's result callback, and its retry callback. */
    public ResultCallback pending;
    public RetryingCallback retryCallback;

    public Header() {
        initEvents.tag = "SudInitEventListener";
        fallbackEvents.tag = "SudInitFallbackEventListener";
    }

    /**
     * Creates the list lazily, because notifyFail sets it to null. A listener already present, by
     * equals, is not added twice.
     */
    public synchronized void addInitListener(ISUDListenerInitSDK listener) {
        if (listeners == null) {
            listeners = new ArrayList();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        initializing.set(true);
    }

    /**
     * The SDK init for appId: posted to the init API under the SDK address, which the system
     * property hellopink.sdk.url sets; attempts that fail are retried as the retry tables allow.
     */
    public void request(String appId, ResultCallback callback, CompositeEventListener events) {
        // pending is overwritten, so only the latest request's callback hears server replies.
        this.pending = callback;
        this.appId = appId;
        ConfigProvider.appId = appId;
        String url = System.getProperty("hellopink.sdk.url", "") + INIT_PATH;
        this.retryCallback = new RetryingCallback(this, url, events);
        retry(url, 1, this.retryCallback, events);
    }

    /**
     * One attempt of the init request, after the delay its retry table gives: a reply with a
     * ret_code goes to the main thread as the init result (CoreNotifyTask 1); a failed attempt goes
     * to callback, which retries or gives up.
     */
    public void retry(final String url, final int attempt, final ResultCallback callback, final CompositeEventListener events) {
        // envType values 4, 3 and 2 have their own tables; any other value uses the default.
        final long[] delays = ConfigProvider.envType == 4 ? retriesForEnv4
                : ConfigProvider.envType == 3 ? retriesForEnv3
                : ConfigProvider.envType == 2 ? retriesForEnv2 : defaultRetries;
        CoreExecutors.taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The index is clamped to the table's last entry. For example, envType 3 gives 0
                // ms for attempt 1, 1000 ms for attempt 2, and still 1000 ms for attempt 3, since
                // min(3, 2) - 1 = 1.
                SystemClock.sleep(delays[Math.min(attempt, delays.length) - 1]);
                LoadError loadError = new LoadError("getSDKToken");
                ConfigManager result = new ConfigManager();
                try {
                    JSONObject body = new JSONObject();
                    body.put("app_id", appId);
                    body.put("platform", 2);
                    // A fresh RequestExtras decorates the request. The tag and client are null, so
                    // the shared client is used, and events receive this call's events.
                    String response = post(url, body.toString(), loadError.requestId, new RequestExtras(), null, null, events);
                    JSONObject json = new JSONObject(response);
                    // A missing ret_code or an unparseable reply throws and counts as a failed
                    // attempt. A non-zero ret_code is not a failure here and is posted to the UI
                    // like a success.
                    result.code = json.getInt("ret_code");
                    result.message = json.optString("ret_msg");
                    // data is read only for code 0, and a code 0 reply without a data object also
                    // takes the failure path.
                    if (result.code == 0) {
                        JSONObject data = json.getJSONObject("data");
                        result.config = app.model.ConfigHolder.parse(data);
                        result.holder = remote.ConfigHolder.parse(data);
                    }
                } catch (Exception e) {
                    LogUtils.file("HttpService", "getSDKToken error:" + LogUtils.getErrorInfo(e));
                    // ZipUtils.errorCode derives the code from the exception, and return skips the
                    // UI post.
                    callback.onFailure(ZipUtils.errorCode(e), e.toString());
                    return;
                }
                loadError.code = result.code;
                loadError.message = (String) result.message;
                // Reached for every reply that has a ret_code, zero or not.
                callback.onSuccess();
                // The server answered: the init's own result callback hears it too.
                ResultCallback initResult = pending;
                if (initResult != null) {
                    initResult.onSuccess();
                }
                // Posted last, after both callbacks, so the main-thread task sees loadError
                // already filled in.
                ThreadUtils.postUITask(new CoreNotifyTask(Header.this, result, 1, loadError));
            }
        });
    }

    /** The init failed: every listener is told, and a later init starts afresh. */
    public synchronized void notifyFail(int code, String msg) {
        // The list and callback are detached first, so a new init starts with no leftover
        // listeners. The loop runs while the lock is still held.
        ArrayList current = listeners;
        listeners = null;
        pending = null;
        initializing.set(false);
        initStarted.set(false);
        if (current != null) {
            for (Object listener : current) {
                ((ISUDListenerInitSDK) listener).onFailure(code, msg);
            }
        }
    }

    /**
     * A request builder that carries the request id header and the decorator's headers, then the
     * tag.
     */
    public static Request.Builder newRequest(String requestId, RequestDecorator decorator, Object tag) {
        return RequestFactory.newBuilder(requestId, decorator, tag);
    }

    /**
     * Posts body as JSON to url on the calling thread and returns the reply's text. A null client
     * means the SDK's shared one; a listener, when given, receives this call's events, and when it
     * is a RequestDecorator it also decorates the request after the common headers.
     */
    public static String post(String url, String body, String requestId, RequestDecorator decorator, Object tag, OkHttpClient client, EventListener listener) throws IOException {
        // The request id and decorator headers come first, then the common headers, then the
        // listener's own decoration, so a signing listener runs after every other header is in
        // place.
        Request.Builder builder = newRequest(requestId, decorator, tag)
                .url(url)
                .post(RequestBody.create(body, MediaType.get("application/json; charset=utf-8")));
        HttpClients.addCommonHeaders(builder);
        // A listener that is also a decorator (the runtime's body signer) signs the request too.
        if (listener instanceof RequestDecorator) {
            ((RequestDecorator) listener).decorate(builder);
        }
        // With a listener, a new client is built for each call. OkHttp's newBuilder shares the
        // original's connection pool and dispatcher, and the shared client itself is left
        // unchanged.
        OkHttpClient httpClient = client != null ? client : HttpClients.client;
        if (listener != null) {
            httpClient = httpClient.newBuilder().eventListener(listener).build();
        }
        // try-with-resources closes the response, whether the body was read or an exception was
        // thrown.
        try (Response response = httpClient.newCall(builder.build()).execute()) {
            ResponseBody responseBody = response.body();
            // Any non-2xx status or missing body becomes an IOException naming the code and URL,
            // so callers only get the bodies of successful replies.
            if (!response.isSuccessful() || responseBody == null) {
                throw new IOException("http code " + response.code() + " url=" + url);
            }
            return responseBody.string();
        }
    }
}
