// Stands in for the maker's SDK (ProxySudFSTAPPImpl), which cannot be had: the state ComponentHolder's loading role
// reads and writes.
package app.fsm;

import android.app.Activity;
import android.view.ViewGroup;

import app.ai.LargeModelSession;
import app.control.EngineController;
import app.model.LargeModelConfig;
import app.socket.GipWebSocket;
import app.stats.LoadGameStats;
import bridge.MgStateHandler;
import tech.sud.gip.core.GameInfo;

/** One running game of the SDK: its engine, state handler, stats and large-model socket. */
public final class FsmProxy {
    public static final String TAG = "ProxySudFSTAPPImpl";
    public Activity activity;
    public Object appData;
    public Object sessionParams;
    public Object socketParams;
    public ViewGroup gameContainer;
    public final SdkConfig sdkConfig = new SdkConfig();
    public MgStateHandler stateHandler = new MgStateHandler();
    public LargeModelConfig largeModelCfg;
    public LargeModelSession largeModelSession;
    public GameInfo gameInfo;
    public GameInfo startedGameInfo;
    public String gamePath;
    public EngineController engine;
    public boolean unityMultiProcess;
    public boolean destroyed;
    public boolean loadFailed;
    public LoadGameStats loadStats = new LoadGameStats();
    public GipWebSocket webSocket;
    public int lastLoadStage;
    public int lastLoadCode;

    /** The load outcome of stage for load type; the code is kept for the stats report. */
    public void reportLoadResult(int stage, int code, int loadType, boolean success) {
        this.lastLoadStage = stage;
        this.lastLoadCode = code;
        if (loadStats.error != null) {
            loadStats.error.code = code;
        }
    }

    /** The app's SDK settings that the proxy passes on to the game. */
    public static final class SdkConfig {
        public String authorizationSecret;
    }
}
