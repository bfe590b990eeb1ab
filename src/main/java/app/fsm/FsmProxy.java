/*
 * Holds everything about one game in a host activity. The constructor ties the state handler and
 * plugin task to the game's user, room and id. The loading view model drives the progress bar
 * through updateProgress, notifyStateChange stores app states in the state handler's map, and
 * pushAudio feeds the speech session. Once the destroyed flag is set, states are no longer
 * delivered. Most fields are public and are left unset by the constructor.
 */
package app.fsm;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.ai.LargeModelSession;
import app.control.EngineController;
import app.loading.LoadingViewModel;
import app.model.LargeModelConfig;
import app.socket.GipWebSocket;
import app.stats.LoadGameStats;

import asr.AsrSession;

import bridge.MgStateHandler;

import game.LlmAsrListener;

import plugin.PluginExtractTask;

import timing.TimingRecord;

import tech.sud.gip.core.GameInfo;
import tech.sud.gip.core.ISUDFSMMG;
import tech.sud.gip.core.ISUDListenerNotifyStateChange;
import tech.sud.gip.core.ISudFSTAPP;
import tech.sud.gip.logger.SudLogger;
import tech.sud.logger.LogUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's handle on one loaded game: the loading view, the engine, the state handler the game's
 * states go to, and the sessions (speech, large model) the game opens.
 */
public class FsmProxy implements ISudFSTAPP {

    public static final String TAG = "SUD_GIP ProxySudFSTAPPImpl";

    public final Activity activity;
    public final Context appContext;
    public final ViewGroup gameContainer;
    public final MgStateHandler stateHandler;
    public final PluginExtractTask pluginTask;
    public final LoadGameStats loadStats;
    public final List<TimingRecord> timingRecords = new ArrayList<>();
    public final String userId;
    public final String roomId;
    public final long mgId;
    public EngineController engine;
    public GameInfo gameInfo;
    public GameInfo startedGameInfo;
    public String gamePath;
    public LoadingViewModel loadingViewModel;
    public View loadingView;
    public Object listener;
    public List<Object> pendingCallbacks;
    public LargeModelSession largeModelSession;
    public AsrSession asrSession;
    public LlmAsrListener llmAsrListener;
    public boolean loaded;
    public boolean started;
    public boolean percentReceived;
    public boolean loadFailed;
    public boolean destroyed;
    public LargeModelConfig largeModelCfg;
    public final SdkConfig sdkConfig = new SdkConfig();
    public boolean unityMultiProcess;
    public Object appData;
    public Object sessionParams;
    public Object socketParams;
    public GipWebSocket webSocket;

    public FsmProxy(Activity activity, ViewGroup gameContainer, String userId, String roomId, long mgId, String code, ISUDFSMMG fsmMG) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.gameContainer = gameContainer;
        this.userId = userId;
        this.roomId = roomId;
        this.mgId = mgId;
        this.loadStats = new LoadGameStats(String.valueOf(mgId));
        this.stateHandler = new MgStateHandler(appContext, fsmMG, userId, roomId, mgId, code);
        // The proxy is passed as both of the task's last two arguments, and the same task is then
        // given to the state handler, so both share one instance.
        this.pluginTask = new PluginExtractTask(12, this, this);
        this.stateHandler.pluginTask = this.pluginTask;
    }

    /**
     * Takes the current loading view out of the game container.
     */
    public void resetLoading() {
        View view = this.loadingView;
        // Removes the view only while the container is its parent, so a view already moved or
        // removed is left alone. The fields are cleared in every case, so later progress updates
        // do nothing.
        if (view != null && view.getParent() == this.gameContainer) {
            this.gameContainer.removeView(view);
        }
        this.loadingView = null;
        this.loadingViewModel = null;
    }

    /**
     * Moves the loading bar of the given stage from one value to another, out of 100.
     */
    public void updateProgress(int stage, int from, int to, boolean silent) {
        LogUtils.file("ProxySudFSTAPPImpl", "updateProgress stage:" + stage + " from:" + from + " to:" + to);
        SudLogger.d(TAG, "updateProgress stage:" + stage + " to:" + to);
        // The view model is read once into a local. With no view model, or when silent, the update
        // is only logged. The from value is only logged, and the null detail keeps the current
        // stage text.
        LoadingViewModel loadingVM = this.loadingViewModel;
        if (loadingVM != null && !silent) {
            loadingVM.setState(stage, null);
            loadingVM.progressBar.setProgress(to);
        }
    }

    /**
     * Sends an app state to the game. The last value of each state is kept, so the game can read
     * it again.
     */
    @Override
    public boolean notifyStateChange(String state, String dataJson, ISUDListenerNotifyStateChange listener) {
        // After destroy, nothing is stored and the listener, if any, gets code -1.
        if (this.destroyed) {
            if (listener != null) {
                listener.onFailure(-1, "game destroyed");
            }
            return false;
        }
        // A later value of a state replaces the earlier one. A null payload is stored as {}, so
        // the map never holds null for a state sent here.
        this.stateHandler.stateMap.put(state, dataJson == null ? "{}" : dataJson);
        LogUtils.file("ProxySudFSTAPPImpl", "notifyStateChange state:" + state);
        if (listener != null) {
            // Success is reported at once, on the caller's thread, with a fixed reply, once the
            // state is stored.
            listener.onSuccess("{\"ret_code\":0, \"ret_msg\":\"success\"}");
        }
        return true;
    }

    /**
     * Passes microphone audio to the open speech session.
     */
    @Override
    public void pushAudio(ByteBuffer buffer, int bufferLength) {
        AsrSession session = this.asrSession;
        // Without a session or its engine, the audio is dropped and the buffer is left unread.
        // Otherwise bufferLength bytes are copied from the buffer's position, which advances; a
        // buffer with fewer bytes remaining throws BufferUnderflowException.
        if (session != null && session.engine != null) {
            byte[] data = new byte[bufferLength];
            buffer.get(data, 0, bufferLength);
            session.engine.pushAudio(data);
        }
    }

    /**
     * Keeps a load outcome of the given stage in the stats; a failure's code becomes the load's
     * error code.
     */
    public void reportLoadResult(int stage, int code, int loadType, boolean success) {
        // A failure overwrites the stats' error code, while a success leaves the last code in
        // place. Either way, one line with the stage, load type and code is passed to report.
        if (!success) {
            loadStats.error.code = code;
        }
        loadStats.report("loadResult stage:" + stage + " loadType:" + loadType + " code:" + code, 0, null);
    }
}
