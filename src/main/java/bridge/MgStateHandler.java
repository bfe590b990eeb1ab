/*
 * Routes each state a game sends to a handler from a table built once in the constructor. Every
 * name in STATES gets a GameBridgeHandler with its index, and the debug-mode state gets its own
 * handler. Any other name falls back to this object. The fallback forwards to the app's listener,
 * or replies success itself once that listener is gone. Session values such as userId, roomId,
 * mgId and code are kept in mutable fields.
 */
package bridge;

import android.content.Context;

import callbacks.ResultSink;

import engine.BridgeHandler;

import plugin.PluginExtractTask;

import tech.sud.gip.core.ISUDFSMMG;
import tech.sud.gip.logger.SudLogger;
import tech.sud.logger.LogUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The game's side of the state machine: each state a game sends goes to the handler registered
 * for it. A state with no handler of its own is forwarded to the app's ISUDFSMMG.
 */
public class MgStateHandler implements BridgeHandler {

    public static final String TAG = "SudFSMMGStateHandlerImpl";

    /** The states a game sends, by the id of the GameBridgeHandler branch that serves each. */
    public static final String[] STATES = {
            "mg_common_game_net_type", "mg_common_game_reload", "mg_common_game_ai_request_callback",
            "mg_common_game_view_info", "mg_common_game_ai_request", "mg_common_game_cfg",
            "mg_common_game_user_info", "mg_common_game_player_self_info", "mg_common_game_expire_code",
            "mg_common_game_vibrate", "mg_common_game_load_started", "mg_common_game_asr",
            "mg_common_game_get_state", "mg_common_game_load_completed", "mg_common_game_started",
            "mg_common_game_sdk_info", "mg_common_game_llm_asr", "mg_common_game_load_percent",
            "mg_common_game_log"
    };

    /**
     * Registered after the loop and kept out of STATES, so it has no branch index.
     */
    public static final String STATE_DEBUG_MODE = "mg_common_game_debug_mode";

    public final Context context;
    public final WeakReference<ISUDFSMMG> fsm;
    public final Map<String, BridgeHandler> handlers = new HashMap<>();
    /** App states last sent to the game, by state name. */
    public final Map<String, String> stateMap = new ConcurrentHashMap<>();
    public PluginExtractTask pluginTask;
    public String userId;
    public String roomId;
    public long mgId;
    public String code;
    /**
     * Both JSON settings start as an empty object, so they read as valid JSON before anything is
     * assigned.
     */
    public String dynamicConfig = "{}";
    public String authorizationJson = "{}";

    public MgStateHandler(Context context, ISUDFSMMG fsm, String userId, String roomId, long mgId, String code) {
        this.context = context;
        // Held weakly so this handler does not keep the app's listener alive.
        this.fsm = new WeakReference<>(fsm);
        this.userId = userId;
        this.roomId = roomId;
        this.mgId = mgId;
        this.code = code;
        for (int i = 0; i < STATES.length; i++) {
            // The index is the branch id, so reordering STATES changes which branch serves each
            // state; for example, "mg_common_game_reload" is index 1.
            handlers.put(STATES[i], new GameBridgeHandler(this, i));
        }
        handlers.put(STATE_DEBUG_MODE, new DebugModeHandler());
    }

    /**
     * Takes one message from the game and hands it to the handler registered for its state.
     */
    public void dispatch(String state, String dataJson, ResultSink sink) {
        SudLogger.d(TAG, "dispatch state:" + state);
        BridgeHandler handler = handlers.get(state);
        if (handler == null) {
            // Unregistered states fall through to handle below, which forwards them to the app.
            handler = this;
        }
        // Every message is tagged as going from "mg" to "app".
        handler.handle(state, "mg", "app", dataJson, sink);
    }

    @Override
    public void handle(String command, String source, String target, String dataJson, ResultSink sink) {
        ISUDFSMMG listener = fsm.get();
        if (listener != null) {
            LogUtils.file(TAG, "onGameStateChange state:" + command);
            listener.onGameStateChange(sink, command, dataJson);
        } else {
            // Once the app listener has been collected, the state is still answered with a success
            // reply.
            sink.success("{\"ret_code\":0, \"ret_msg\":\"success\"}");
        }
    }
}
