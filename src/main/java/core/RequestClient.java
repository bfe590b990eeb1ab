/*
 * Builds GET requests or JSON POST requests and runs them asynchronously. Both paths meet in call,
 * which optionally adds an event listener, attaches the call to the pending handle and enqueues
 * it. Replies reach the ResultListener on the client's callback thread. The code is -1 when a
 * request fails without an HTTP answer.
 */
package core;

import events.ResultListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.EventListener;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import tech.sud.logger.LogUtils;

/**
 * The SDK's plain HTTP requests: the reply body of a 2xx answer goes to onSuccess; any other
 * status, or no answer, goes to onFailure.
 */
public class RequestClient {

    public final OkHttpClient client;

    public RequestClient(OkHttpClient client) {
        this.client = client;
    }

    public void get(String url, EventListener events, ResultListener callback, PendingRequest pending) {
        call(new Request.Builder().url(url).get().build(), events, callback, pending);
    }

    public void post(String url, String body, EventListener events, ResultListener callback, PendingRequest pending) {
        // The body is sent as given and marked as UTF-8 JSON; nothing here checks that it is JSON.
        RequestBody requestBody = RequestBody.create(body, MediaType.get("application/json; charset=utf-8"));
        call(new Request.Builder().url(url).post(requestBody).build(), events, callback, pending);
    }

    private void call(Request request, EventListener events, ResultListener callback, PendingRequest pending) {
        // newBuilder gives a client that shares the original's connection pool and dispatcher;
        // only a request with an event listener gets one.
        OkHttpClient callClient = events == null ? client : client.newBuilder().eventListener(events).build();
        Call call = callClient.newCall(request);
        if (pending != null) {
            // Attached before enqueue, so a cancel asked for earlier marks the call cancelled
            // before it runs, and it then ends in onFailure.
            pending.attach(call);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                LogUtils.file("RequestClient", "request error:" + request.url() + " " + e);
                // -1 stands for every failure without an HTTP status, such as a cancel, a timeout
                // or a lost connection.
                callback.onFailure(-1, e.toString());
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                // try-with-resources closes the body on every path, including non-2xx answers,
                // which frees the connection.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        // Example: a 404 answer gives onFailure(404, "http error code:404").
                        callback.onFailure(response.code(), "http error code:" + response.code());
                        return;
                    }
                    // A missing body is reported as "" rather than null.
                    callback.onSuccess(body == null ? "" : body.string());
                }
            }
        });
    }
}
