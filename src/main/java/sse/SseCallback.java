/*
 * Adapts OkHttp's asynchronous callbacks to the SDK's own callbacks, choosing the target's type
 * from kind. For an AI stream, the body is read on OkHttp's callback thread, and each line is
 * logged before it is passed on. Transport failures are logged and reported with code -1.
 */
package sse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import ai.AiRequestCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import tech.sud.logger.LogUtils;

/**
 * OkHttp callbacks of the SDK's streamed requests, picked by kind. Kind 4: an AI event stream
 * ({@link AiRequestCallback}); each line of the stream is handed over as it arrives, in order; any
 * status but 2xx fails with the HTTP code.
 */
public final class SseCallback implements Callback {
    public final int kind;
    public final Object target;

    public SseCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        switch (kind) {
            case 4: {
                AiRequestCallback callback = (AiRequestCallback) target;
                // try-with-resources closes the body when reading ends or the status check
                // returns, which releases the connection.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        callback.onFailure(response.code(), "http error code\uff1a" + response.code());
                        return;
                    }
                    // A successful reply without a body ends here without telling the callback
                    // anything.
                    if (body == null) {
                        return;
                    }
                    BufferedReader reader = new BufferedReader(new InputStreamReader(body.byteStream()));
                    String line;
                    // readLine blocks until the server sends more or closes the stream. Every
                    // line, blank ones included, reaches onSuccess in order.
                    while ((line = reader.readLine()) != null) {
                        LogUtils.file("AiHttpService", "aiSse line:" + line);
                        callback.onSuccess(line);
                    }
                }
                return;
            }
            default:
                // Other kinds close the response unread, so its connection is released.
                response.close();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        switch (kind) {
            case 4: {
                LogUtils.file("AiHttpService", "request error\uff1a" + LogUtils.getErrorInfo(e));
                ((AiRequestCallback) target).onFailure(-1, "request error:" + e);
                return;
            }
            default:
        }
    }
}
