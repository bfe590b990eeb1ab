package app.websocket;

import app.socket.GipWebSocket;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import tech.sud.logger.LogUtils;

/** The large-model websocket's events: once it closes or fails, it connects again later. */
public final class SocketListener extends WebSocketListener {
    public final GipWebSocket webSocket;

    public SocketListener(GipWebSocket webSocket) {
        this.webSocket = webSocket;
    }

    @Override
    public void onClosed(WebSocket socket, int code, String reason) {
        LogUtils.file("SudGIPWebSocket", "onClosed code:" + code + " reason:" + reason);
        webSocket.socket = null;
        webSocket.scheduleReconnect(3000L);
    }

    @Override
    public void onFailure(WebSocket socket, Throwable t, Response response) {
        LogUtils.file("SudGIPWebSocket", "onFailure:" + t);
        webSocket.socket = null;
        webSocket.scheduleReconnect(3000L);
    }
}
