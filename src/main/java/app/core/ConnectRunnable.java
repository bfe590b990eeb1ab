/*
 * Delivers finished results, with the kind fixed by which constructor was used. Kind 0 (posted to
 * the UI thread by CallbackRunnable) stores init-response data in TaskScheduler and settles
 * RuntimeHttpService's pending listeners. Kind 1 reacts to a WebSocket auth response by opening
 * the game socket or scheduling a reconnect after 3000 ms. Kind 2 forwards an HTTP outcome to a
 * ResponseCallback, and any other kind reports a package download failure to a PackageListener. A
 * code of 0 means success in every kind.
 */
package app.core;

import android.net.Uri;
import android.text.TextUtils;

import app.download.GamePackageManager;
import app.util.AppUtils;

import app.config.ConfigProvider;

import app.ui.GameSession;

import app.packages.PackageListener;

import logging.HttpLogInterceptor;
import app.net.events.RequestDecorator;

import app.socket.GipWebSocket;
import app.websocket.SocketListener;

import app.model.ConfigHolder;
import app.model.ToastWindow;
import settings.ConfigManager;

import app.activity.ActivityResultHandler;

import app.net.events.ResponseCallback;

import scheduler.TaskScheduler;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

import tech.sud.gip.logger.SudLogger;
import tech.sud.logger.LogUtils;

public final class ConnectRunnable implements Runnable {
    public final int kind;
    public final int code;
    public final String message;
    public final Object owner;
    public final Object arg;

    /**
     * Kind 0: the ToastWindow is stored in arg and is null when the request failed.
     */
    public ConnectRunnable(RuntimeHttpService dispatcher, int code, ToastWindow toastWindow, String message) {
        this.kind = 0;
        this.owner = dispatcher;
        this.code = code;
        this.arg = toastWindow;
        this.message = message;
    }

    /**
     * Kind 1: the auth result is stored in arg and the handler's webSocket is the socket to
     * connect.
     */
    public ConnectRunnable(int code, ActivityResultHandler handler, WsAuth wsAuth, String message) {
        this.kind = 1;
        this.owner = handler;
        this.code = code;
        this.arg = wsAuth;
        this.message = message;
    }

    /**
     * Kind 2: the third argument is stored in message, the fourth in arg.
     */
    public ConnectRunnable(ResponseCallback callback, int code, String message, String response) {
        this.kind = 2;
        this.owner = callback;
        this.code = code;
        this.message = message;
        this.arg = response;
    }

    /**
     * Default kind: status becomes the code passed to onFailure.
     */
    public ConnectRunnable(String message, PackageListener listener, int status, RequestDecorator interceptor) {
        this.kind = 3;
        this.message = message;
        this.owner = listener;
        this.code = status;
        this.arg = interceptor;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                RuntimeHttpService dispatcher = (RuntimeHttpService) this.owner;
                int code = this.code;
                ToastWindow window = (ToastWindow) this.arg;
                String message = this.message;
                if (code == 0) {
                    dispatcher.getClass();
                    // The static appInfo is written under the TaskScheduler class lock, before the
                    // listeners are notified, so they run after it is set.
                    synchronized (TaskScheduler.class) {
                        TaskScheduler.appInfo = window;
                    }
                    dispatcher.succeedPendingListeners();
                } else {
                    // Pending listeners receive the failing code and message unchanged.
                    dispatcher.failPendingListeners(code, message);
                }
                return;
            case 1:
                int authCode = this.code;
                ActivityResultHandler handler = (ActivityResultHandler) this.owner;
                WsAuth auth = (WsAuth) this.arg;
                String authMessage = this.message;
                if (authCode == 0) {
                    // A successful auth with an empty token is handled like a failure: a reconnect
                    // is scheduled 3000 ms later.
                    if (TextUtils.isEmpty(auth.token)) {
                        ((GipWebSocket) handler.webSocket).scheduleReconnect(3000L);
                    } else {
                        GipWebSocket webSocket = (GipWebSocket) handler.webSocket;
                        String token = auth.token;
                        SudLogger.d(webSocket.tag, "connectWebSocket curIsRunning:" + webSocket.running.get());
                        LogUtils.file("SudGIPWebSocket", "connectWebSocket curIsRunning:" + webSocket.running.get());
                        // Nothing is done while the socket is not running, not even a reconnect.
                        if (webSocket.running.get()) {
                            // An existing socket is kept, so repeated auth results do not open a
                            // second connection.
                            if (webSocket.socket != null) {
                                SudLogger.d(webSocket.tag, "connectWebSocket 已存在WebSocket无需重复连接");
                                LogUtils.file("SudGIPWebSocket", "connectWebSocket 已存在WebSocket无需重复连接");
                            } else {
                                String wsUrl = null;
                                // Any null link in the config, holder or session chain leaves
                                // wsUrl null, which leads to a reconnect.
                                ConfigManager configManager = ConfigProvider.config;
                                if (configManager != null) {
                                    ConfigHolder holder = (ConfigHolder) configManager.config;
                                    if (holder != null) {
                                        GameSession session = holder.session;
                                        if (session != null) {
                                            wsUrl = (String) session.fifth;
                                        }
                                    }
                                }
                                if (TextUtils.isEmpty(wsUrl)) {
                                    webSocket.scheduleReconnect(3000L);
                                } else {
                                    // Adds mgid and roomid as query parameters; a base URL that
                                    // already has a query keeps it, with these two appended after
                                    // it.
                                    String wsUrl2 = Uri.parse(wsUrl)
                                            .buildUpon()
                                            .appendQueryParameter("mgid", "" + webSocket.mgid)
                                            .appendQueryParameter("roomid", "" + webSocket.roomId)
                                            .build()
                                            .toString();
                                    LogUtils.file("SudGIPWebSocket", "connectWebSocket:" + wsUrl2);
                                    // The token from the auth response is sent as a Bearer
                                    // Authorization header.
                                    Request request = new Request.Builder()
                                            .url(wsUrl2)
                                            .addHeader("Authorization", "Bearer " + token)
                                            .build();
                                    HttpLogInterceptor loggingInterceptor = new HttpLogInterceptor();
                                    loggingInterceptor.level = 3;
                                    loggingInterceptor.logger.tag = "SudGIPWsHttpLoggingInterceptor";
                                    // A new client is built for each connection, with a 10-second
                                    // ping and 100-second read and write timeouts.
                                    OkHttpClient client = new OkHttpClient.Builder()
                                            .pingInterval(10L, TimeUnit.SECONDS)
                                            .addInterceptor(loggingInterceptor)
                                            .readTimeout(100L, TimeUnit.SECONDS)
                                            .writeTimeout(100L, TimeUnit.SECONDS)
                                            .build();
                                    WebSocket ws = client.newWebSocket(request, new SocketListener(webSocket));
                                    // Storing the socket makes later connect attempts take the
                                    // already-connected branch above.
                                    webSocket.socket = ws;
                                }
                            }
                        }
                    }
                } else {
                    // A non-zero auth code is logged with its message and followed by a reconnect
                    // after 3000 ms.
                    SudLogger.d(((GipWebSocket) handler.webSocket).tag, "onFailure：" + authMessage + "(" + authCode + ")");
                    LogUtils.file("SudGIPWebSocket", "onFailure：" + authMessage + "(" + authCode + ")");
                    ((GipWebSocket) handler.webSocket).scheduleReconnect(3000L);
                }
                return;
            case 2:
                ResponseCallback callback = (ResponseCallback) this.owner;
                int responseCode = this.code;
                String responseMessage = this.message;
                String responseBody = (String) this.arg;
                // On success the message field reaches onSuccess; on failure the code and arg
                // reach onFailure.
                if (responseCode == 0) {
                    callback.onSuccess(responseMessage);
                } else {
                    callback.onFailure(responseCode, responseBody);
                }
                return;
            default:
                String downloadMessage = this.message;
                PackageListener packageListener = (PackageListener) this.owner;
                int downloadCode = this.code;
                RequestDecorator downloader = (RequestDecorator) this.arg;
                AppUtils.logMessage("onDownloadFailure error:", downloadMessage, "RealSudGamePackageManager");
                SudLogger.d(GamePackageManager.TAG, "onDownloadFailure error:" + downloadMessage);
                // The listener receives the status given to the constructor and the same message
                // that was logged.
                packageListener.onFailure(downloadCode, downloadMessage);
        }
    }
}
