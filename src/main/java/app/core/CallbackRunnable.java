/*
 * Runs one of six callback jobs selected by kind. Kind 0 posts an init request with the given code
 * and passes the parsed outcome to the UI thread through ConnectRunnable. Kinds 1 and 2 route a
 * ConfigManager result to onSuccess or onFailure according to its value. Kind 3 reports a Doubao
 * ASR error and releases the client. Kind 4 queues a session on the shared
 * RuntimeConstants.decodeResult and processes the queue. Any other kind checks a file's MD5
 * against an expected hash and posts the outcome.
 */
package app.core;

import decode.DecodeResult;

import android.os.Bundle;
import android.text.TextUtils;

import sdk.ZipUtils;
import app.net.events.ResponseCallback;
import app.runtime2.RuntimeConstants;
import app.runtime2.SessionArgs;
import sud.packagemanager.CocosPackageManager;

import gamepackage.LoadCallback;

import app.net.events.RequestDecorator;
import logging.RequestExtras;

import app.services.AsrErrorCallback;
import app.services.DoubaoAsrAsyncClient;
import app.services.DoubaoResponse;
import app.services.PreloadResultRunnable;

import codec.Digests;

import app.model.ConfigManager;
import app.model.ToastWindow;
import app.runtime.RuntimeUtils;

import plugin.PluginExtractTask;
import app.preload.PreloadListener;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

import tech.sud.gip.base.ThreadUtils;
import tech.sud.logger.LogUtils;
import tech.sud.gip.logger.SudLogger;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final Object input;
    public final Object callback;
    public final Object text;

    /**
     * Argument order differs from the field order: the fourth argument is stored in callback, the
     * second in text.
     */
    public CallbackRunnable(Object input, Object text, int kind, Object extra) {
        this.kind = kind;
        this.input = input;
        this.text = text;
        this.callback = extra;
    }

    /**
     * Used for kinds 1 and 2, where value 0 in the ConfigManager means success and first carries
     * the error message.
     */
    public CallbackRunnable(ConfigManager config, ResponseCallback callback, String filePath, int kind) {
        this.kind = kind;
        this.input = config;
        this.callback = callback;
        this.text = filePath;
    }

    /**
     * Always builds kind 4; the bundle goes to input, the callback to callback and the path string
     * to text.
     */
    public CallbackRunnable(CocosPackageManager manager, Bundle bundle, LoadCallback callback, String filePath) {
        this.kind = 4;
        this.input = bundle;
        this.callback = callback;
        this.text = filePath;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                RuntimeHttpService dispatcher = (RuntimeHttpService) this.input;
                String gameId = (String) this.text;
                String url = (String) this.callback;
                dispatcher.getClass();
                int code_ret = 0;
                String msg = "success";
                ToastWindow data;
                try {
                    JSONObject requestJson = new JSONObject();
                    requestJson.put("code", gameId);
                    String body = requestJson.toString();
                    String timestamp = Digests.digest(UUID.randomUUID().toString());
                    RequestDecorator interceptor = new RequestExtras();
                    BodyWriter callback = new BodyWriter(0);
                    callback.body = body;
                    String response = Header.post(url, body, timestamp, interceptor, null, null, callback);

                    JSONObject jsonObject = new JSONObject(response);
                    code_ret = jsonObject.getInt("ret_code");
                    msg = jsonObject.optString("ret_msg");
                    // data starts null so that a non-zero ret_code hands null data to
                    // ConnectRunnable.
                    data = null;
                    if (code_ret == 0) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        data = ToastWindow.parse(dataObject);
                    }
                } catch (Exception e) {
                    String errorMsg = "initSdk error :" + LogUtils.getErrorInfo(e);
                    SudLogger.e(RuntimeHttpService.TAG, errorMsg);
                    LogUtils.file("RuntimeHttpService", errorMsg);
                    // Same rule as the token refresh: a code already read is kept; otherwise the
                    // exception is mapped to a code and its text becomes the message.
                    if (code_ret == 0) {
                        code_ret = ZipUtils.errorCode(e);
                        msg = e.toString();
                    }
                    data = null;
                }
                // ConnectRunnable kind 0 stores the data and notifies pending listeners on
                // success, or fails them with this code and message.
                ConnectRunnable task = new ConnectRunnable(dispatcher, code_ret, data, msg);
                ThreadUtils.postUITask(task);
                return;
            }

            case 1: {
                ConfigManager pair = (ConfigManager) this.input;
                PluginExtractTask callback = (PluginExtractTask) this.callback;
                String text = (String) this.text;
                // Value 0 passes the text to onSuccess; any other value is passed as the error
                // code, with first as the message.
                if (pair.value == 0) {
                    callback.onSuccess(text);
                    return;
                }
                callback.onFailure(pair.value, (String) pair.first);
                return;
            }
            case 2: {

                ConfigManager config = (ConfigManager) this.input;
                ResponseCallback listener = (ResponseCallback) this.callback;
                String response = (String) this.text;
                // Same routing as kind 1, but to a ResponseCallback.
                if (config.value == 0) {
                    listener.onSuccess(response);
                    return;
                } else {
                    listener.onFailure(config.value, (String) config.first);
                    return;
                }
            }
            case 3: {

                DoubaoAsrAsyncClient client = (DoubaoAsrAsyncClient) this.input;
                DoubaoResponse asrResponse = (DoubaoResponse) this.text;
                AsrErrorCallback errorCallback = (AsrErrorCallback) this.callback;
                client.getClass();
                LogUtils.file("DoubaoAsrAsyncClient", "后端返回数据fail code:" + asrResponse.code + " msg:" + asrResponse.message);
                errorCallback.onFailure(new RuntimeException("doubao error code:" + asrResponse.code + "  msg:" + asrResponse.message));
                // The client is released only after the error has been reported to the callback.
                client.release();
                return;
            }
            case 4: {

                Bundle args = (Bundle) this.input;
                LoadCallback legacy = (LoadCallback) this.callback;
                String resultString = (String) this.text;
                DecodeResult helper = RuntimeConstants.decodeResult;

                // Wraps the load callback and the result string in a kind-5 CallbackAdapter, which
                // is handed to the new session.
                tech.sud.gip.asr.base.CallbackAdapter bridge = new tech.sud.gip.asr.base.CallbackAdapter(5, legacy, resultString);
                // Adding to the queue and calling process happen under the helper's lock, so
                // concurrent callers do not interleave them.
                synchronized (helper) {

                    SessionArgs session = new SessionArgs(helper, args, bridge);
                    helper.queue.add(session);
                    helper.process();
                    return;
                }
            }
            default: {
                File file = (File) this.input;
                String expectedHash = (String) this.text;
                PreloadListener preloadListener = (PreloadListener) this.callback;
                // The MD5 is computed on this thread; only the result is posted to the UI thread.
                String actualHash = RuntimeUtils.md5OfFile(file);
                // An empty expected hash skips the check.
                boolean matches = TextUtils.isEmpty(expectedHash) ? true : expectedHash.equalsIgnoreCase(actualHash);
                ThreadUtils.postUITask(new PreloadResultRunnable(preloadListener, file, expectedHash, matches, actualHash));
                return;
            }
        }
    }
}
