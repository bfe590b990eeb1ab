/*
 * Dispatches OkHttp's two outcomes by kind and casts target to the callback type that kind
 * implies. OkHttp calls these methods on its own worker thread, so the AI callback runs off the
 * main thread and must post any UI work itself.
 */
package http;

import java.io.IOException;

import ai.AiRequestCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import tech.sud.logger.LogUtils;

/**
 * OkHttp callbacks of the SDK's plain requests, picked by kind. Kind 4: an AI request
 * ({@link AiRequestCallback}); the whole reply body is handed over, any other status fails with the
 * HTTP code.
 */
public final class HttpCallback implements Callback {
    public final int kind;
    public final Object target;

    public HttpCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        switch (kind) {
            case 4: {
                AiRequestCallback callback = (AiRequestCallback) target;
                // try-with-resources closes the body even if the callback throws; a null body is
                // allowed, because a null resource is simply not closed.
                try (ResponseBody body = response.body()) {
                    // A 2xx status with a body hands over the whole text; for example a 404 gives
                    // onFailure(404, ...) with the code repeated in the message.
                    if (response.isSuccessful() && body != null) {
                        callback.onSuccess(body.string());
                    } else {
                        callback.onFailure(response.code(), "http error code\uff1a" + response.code());
                    }
                }
                return;
            }
            default:
                // Other kinds have nothing to deliver, but they still close the response so its
                // connection is released.
                response.close();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        switch (kind) {
            // Network errors, timeouts and cancellations arrive here rather than in onResponse.
            // They are logged to file and reported with code -1, which no HTTP status uses.
            case 4: {
                LogUtils.file("AiHttpService", "request error\uff1a" + LogUtils.getErrorInfo(e));
                ((AiRequestCallback) target).onFailure(-1, "request error:" + e);
                return;
            }
            // Other kinds ignore failures.
            default:
        }
    }
}
