package app.socket;

import java.util.concurrent.atomic.AtomicBoolean;

import app.fsm.FsmCallback;
import app.websocket.SocketListener;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

/** The game's large-model websocket; socketConfig holds the address it connects to. */
public final class GipWebSocket {
    public final String tag = "SudGIPWebSocket";
    public final AtomicBoolean running = new AtomicBoolean(false);
    public final Object socketConfig;
    public final Object socketParams;
    public final Object sessionParams;
    public final FsmCallback callback;
    public WebSocket socket;
    /** The game and room the socket is for, sent as the mgid and roomid query parameters. */
    public long mgid;
    public String roomId;
    /** Takes the socket's binary messages (DispatchTask 9 runs it and logs what it throws). */
    public MessageHandler handler;

    /** Parses one binary message of the socket. */
    public interface MessageHandler {
        void onMessage(byte[] data) throws Exception;
    }

    /** The delayed gate-token task (PackageListFailTask 13): the socket connects again. */
    public void requestGateToken() {
        connect();
    }

    /** While running, the socket connects again after delay ms. */
    public void scheduleReconnect(long delay) {
        if (running.get()) {
            tech.sud.gip.base.ThreadUtils.getUIHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            }, delay);
        }
    }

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
        request = request.newBuilder().url(request.url().newBuilder()
                .addQueryParameter("mgid", String.valueOf(mgid))
                .addQueryParameter("roomid", roomId)
                .build()).build();
        socket = new OkHttpClient().newWebSocket(request, new SocketListener(this));
    }
}
