/*
 * Receives OkHttp's callbacks for one GipWebSocket. Binary frames go on to a dispatch task. A
 * close or a failure clears the stored socket and asks for a reconnect.
 */
package app.websocket;

import app.core.DispatchTask;
import app.socket.GipWebSocket;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import tech.sud.logger.LogUtils;

/** The large-model websocket's events: once it closes or fails, it connects again later. */
public final class SocketListener extends WebSocketListener {
    public final GipWebSocket webSocket;

    public SocketListener(GipWebSocket webSocket) {
        this.webSocket = webSocket;
    }

    @Override
    public void onMessage(WebSocket socket, ByteString bytes) {
        // Frames that arrive while no handler is set are dropped. The dispatch runs inline on the
        // thread OkHttp calls the listener on.
        if (webSocket.handler != null) {
            new DispatchTask(9, webSocket, bytes.toByteArray()).run();
        }
    }

    @Override
    public void onClosed(WebSocket socket, int code, String reason) {
        LogUtils.file("SudGIPWebSocket", "onClosed code:" + code + " reason:" + reason);
        // Cleared so the stored socket no longer points at a closed connection; onFailure takes
        // the same path with the same 3000 ms delay.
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
