package app.socket;

import java.util.concurrent.atomic.AtomicBoolean;

import app.fsm.FsmCallback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** The game's large-model websocket; socketConfig holds the address it connects to. */
public final class GipWebSocket {
    public final String tag = "SudGIPWebSocket";
    public final AtomicBoolean running = new AtomicBoolean(false);
    public final Object socketConfig;
    public final Object socketParams;
    public final Object sessionParams;
    public final FsmCallback callback;
    public WebSocket socket;

    public GipWebSocket(Object socketConfig, Object socketParams, Object sessionParams, FsmCallback callback) {
        this.socketConfig = socketConfig;
        this.socketParams = socketParams;
        this.sessionParams = sessionParams;
        this.callback = callback;
    }

    /** Opens the socket to the configured address; without one there is nothing to connect to. */
    public void connect() {
        if (socketConfig == null) {
            running.set(false);
            return;
        }
        Request request = new Request.Builder().url(socketConfig.toString()).build();
        socket = new OkHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                running.set(false);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, okhttp3.Response response) {
                running.set(false);
            }
        });
    }
}
