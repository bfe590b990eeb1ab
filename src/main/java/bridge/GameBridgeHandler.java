/*
 * Serves one bridge command per instance: actionId picks a branch, and proxy supplies the state
 * the branches read, such as the context, the plugin task, ids, the state map and a weak reference
 * to the game callback. Branches that touch loading, ASR, AI requests or stats reach the FsmProxy
 * stored as the plugin task's data. Replies go through the sink as success or failure JSON.
 * Branches that forward to the game callback hand it the sink and leave the reply to it, so when
 * the weak reference is cleared no reply is sent. Case 1 clears the loaded flag that case 13 sets,
 * so after a reload the next completion reports final progress again.
 */
package bridge;

import android.content.Context;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.config.ConfigProvider;
import sdk.ZipUtils;

import timing.TimingRecord;

import app.engine.Engine1Runtime;

import options.AsrOption;
import options.LlmAsrConfig;

import settings.ConfigManager;

import app.ai.LargeModelSession;

import network.NetworkHelper;

import remote.ConfigHolder;
import remote.RomInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import android.graphics.drawable.Drawable;

import app.loading.LoadingViewModel;

import app.error.LoadError;

import zip.ZipArchive;

import game.LlmAsrListener;
import app.stats.LoadGameStats;

import app.util.AppUtils;

import callbacks.AiRequestCallback;
import callbacks.PlayerCallback;
import callbacks.ResultSink;

import org.json.JSONObject;

import plugin.PluginExtractTask;

import asr.AsrSession;

import app.fsm.FsmProxy;

import tech.sud.gip.asr.base.model.InitASRParamModel;
import tech.sud.gip.core.ISUDFSMMG;
import tech.sud.gip.core.SUD_GIP;
import tech.sud.gip.logger.SudLogger;
import tech.sud.logger.LogUtils;

import engine.BridgeHandler;
import app.control.EngineController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public final class GameBridgeHandler implements BridgeHandler {

    /**
     * Chooses the branch in handle: 0 to 17 each have their own case, and any other value forwards
     * the payload as a game log.
     */
    public final int actionId;
    /**
     * Source of all per-game state; its pluginTask may be null, and each branch that uses it
     * checks for that first.
     */
    public final MgStateHandler proxy;

    public GameBridgeHandler(MgStateHandler proxy, int actionId) {
        this.actionId = actionId;
        this.proxy = proxy;
    }

    @Override
    public final void handle(String command, String source, String target, String dataJson, ResultSink sink) {
        // Every case ends in return, so no branch falls through into the next.
        switch (actionId) {
            case 0: {
                Context context = proxy.context;
                // Replies with the network type from NetworkHelper; a JSON error is wrapped by
                // ZipUtils.errorJson with the exception text.
                int netType = NetworkHelper.getNetType(context);
                try {
                    JSONObject result = new JSONObject();
                    result.put("ret_code", 0);
                    result.put("ret_msg", "success");
                    result.put("net_type", netType);
                    sink.success(result.toString());
                } catch (Exception e) {
                    sink.failure(ZipUtils.errorJson(e.toString()));
                }

            }
            return;
            case 1: {
                MgStateHandler state = proxy;
                PluginExtractTask plugin = state.pluginTask;
                // The reload runs only with a plugin task and when the advanced config doesn't map
                // block_common_game_reload to the string "true"; otherwise the command goes to the
                // state handler itself.
                if (plugin != null
                        && !"true".equals(SUD_GIP.getCfg().getAdvancedConfigMap().get("block_common_game_reload"))) {
                    FsmProxy fsm = (FsmProxy) plugin.data;
                    EngineController engineController = fsm.engine;
                    Engine1Runtime engineRuntime = engineController instanceof Engine1Runtime ? (Engine1Runtime) engineController : null;
                    // Only an Engine1Runtime engine is reloaded; for any other engine neither the
                    // reload nor the delegation below happens and no reply is sent.
                    if (engineRuntime != null) {
                        // Clearing loaded here is what lets case 13 call updateProgress again when
                        // the reloaded game reports completion.
                        fsm.resetLoading();
                        fsm.loaded = false;
                        fsm.started = false;
                        // A fresh loading view model replaces the old one, takes over the FSM's
                        // listener and has its view added to the game container.
                        LoadingViewModel loadingVM = new LoadingViewModel(fsm.activity);
                        fsm.loadingViewModel = loadingVM;
                        View view = loadingVM.view;
                        fsm.loadingView = view;
                        loadingVM.listener = fsm.listener;
                        fsm.gameContainer.addView(view);

                        LoadingViewModel loadingVM2 = fsm.loadingViewModel;
                        String url = fsm.gameInfo.bigLoadingPic;
                        // The big picture is requested only when enabled, not already loaded and
                        // the URL isn't empty.
                        if (loadingVM2.bigPicEnabled && !loadingVM2.bigPicLoaded && !TextUtils.isEmpty(url)) {
                            RequestManager manager = Glide.with(loadingVM2.context);
                            RequestBuilder<Drawable> request;
                            if (url == null) {
                                request = manager.load((Uri) null);
                            } else {
                                // A URL of only spaces passes isEmpty but throws
                                // IllegalArgumentException here, and nothing in handle catches it.
                                if (url.trim().length() == 0) {
                                    throw new IllegalArgumentException("Path must not be empty.");
                                }
                                Uri uri = Uri.parse(url);
                                request = manager.load(uri);
                            }
                            request = request.priority(Priority.NORMAL);
                            // The placeholder shows in the background view until the picture
                            // arrives.
                            request.placeholder(loadingVM2.placeholderRes).into(loadingVM2.backgroundView);
                        }
                        fsm.loadingViewModel.setState(3, null);
                    }
                } else {
                    // The state handler receives the same arguments and then owns the reply.
                    state.handle(command, source, target, dataJson, sink);
                }
            }
            return;
            case 2: {
                PluginExtractTask plugin = proxy.pluginTask;
                if (plugin != null) {
                    // The callback joins the FSM's pending list, created on first use, before the
                    // request is posted; the bridge reply below is sent at once and doesn't wait
                    // for the request's result.
                    PlayerCallback callback = new PlayerCallback(1, plugin);
                    FsmProxy fsm = (FsmProxy) plugin.data;
                    if (fsm.pendingCallbacks == null) {
                        fsm.pendingCallbacks = new ArrayList<>();
                    }
                    fsm.pendingCallbacks.add(callback);
                    AppUtils.postAiRequestWithCallback(dataJson, callback);
                }
                // Success is sent even when there is no plugin task and nothing was posted.
                sink.success("{\"ret_code\":0, \"ret_msg\":\"success\"}");
            }
            return;
            case 3: {
                // The timing record goes to the plugin task with only its start time set, then is
                // passed together with the sink inside the ZipArchive given to the game callback.
                TimingRecord record = new TimingRecord();
                record.name = "getGameViewInfo";
                record.startTime = System.currentTimeMillis();
                MgStateHandler state = proxy;
                PluginExtractTask plugin = state.pluginTask;
                if (plugin != null) {
                    plugin.record(record);
                }
                ISUDFSMMG fsm = state.fsm.get();
                if (fsm != null) {
                    SudLogger.i(MgStateHandler.TAG, "onGetGameViewInfo");
                    LogUtils.file("SudFSMMGStateHandlerImpl", "onGetGameViewInfo");
                    // The game callback receives the sink through the ZipArchive and owns the
                    // reply.
                    fsm.onGetGameViewInfo(new ZipArchive(state, sink, record, 21, false), dataJson);
                }
            }
            return;
            case 4: {
                PluginExtractTask plugin = proxy.pluginTask;
                if (plugin != null) {
                    // Same flow as case 2, but with an AiRequestCallback and postAiRequest.
                    AiRequestCallback callback = new AiRequestCallback(1, plugin);
                    FsmProxy fsm = (FsmProxy) plugin.data;
                    if (fsm.pendingCallbacks == null) {
                        fsm.pendingCallbacks = new ArrayList<>();
                    }
                    fsm.pendingCallbacks.add(callback);
                    AppUtils.postAiRequest(dataJson, callback);
                }
                sink.success("{\"ret_code\":0, \"ret_msg\":\"success\"}");
            }
            return;
            case 5: {
                TimingRecord record = new TimingRecord();
                // Same timing and forwarding steps as case 3, for the game config request.
                record.name = "getGameCfg";
                record.startTime = System.currentTimeMillis();
                MgStateHandler state = proxy;
                PluginExtractTask plugin = state.pluginTask;
                if (plugin != null) {
                    plugin.record(record);
                }
                ISUDFSMMG fsm = state.fsm.get();
                if (fsm != null) {
                    SudLogger.i(MgStateHandler.TAG, "onGetGameCfg");
                    LogUtils.file("SudFSMMGStateHandlerImpl", "onGetGameCfg");
                    fsm.onGetGameCfg(new ZipArchive(state, sink, record, 21, false), dataJson);
                }
            }
            return;
            case 6: {
                MgStateHandler state = proxy;
                try {
                    JSONObject result = new JSONObject();
                    result.put("ret_code", 0);
                    result.put("ret_msg", "success");
                    // mg_id_str repeats the numeric game id as text, e.g. 1234 becomes "1234".
                    result.put("user_id", state.userId);
                    result.put("room_id", state.roomId);
                    result.put("mg_id", state.mgId);
                    result.put("mg_id_str", String.valueOf(state.mgId));
                    result.put("code", state.code);
                    result.put("app_id", ConfigProvider.appId);
                    result.put("platform", 2);
                    result.put("bundle_id", ConfigProvider.bundleId());
                    result.put("sud_sdk_trace_id", ConfigProvider.sudSdkTraceId);
                    sink.success(result.toString());
                } catch (Exception e) {
                    // Any error while building the object gives the fixed failure JSON.
                    sink.failure("{\"ret_code\":-1, \"ret_msg\":\"json serialize fail\"}");
                }

            }
            return;
            case 7: {
                MgStateHandler state = proxy;
                PluginExtractTask plugin = state.pluginTask;
                if (plugin != null) {
                    FsmProxy fsm = (FsmProxy) plugin.data;
                    LargeModelSession session = fsm.largeModelSession;
                    if (session != null) {
                        try {
                            JSONObject obj = new JSONObject(dataJson);
                            // optString returns an empty string for a missing key, so an absent
                            // uid or name overwrites the session's value with empty text.
                            String uid = obj.optString("uid");
                            String name = obj.optString("name");
                            obj.optString("avatar");
                            session.uid = uid;
                            session.userName = name;
                        } catch (Exception e2) {
                            // A parse error only prints a stack trace; the payload is still
                            // forwarded to the game below.
                            e2.printStackTrace();
                        }
                    }
                }
                ISUDFSMMG fsm = state.fsm.get();
                if (fsm != null) {
                    // The game callback receives the sink and owns the reply.
                    fsm.onGameStateChange(sink, "mg_common_game_player_self_info", dataJson);
                }
            }
            return;
            case 8: {
                ISUDFSMMG fsm = proxy.fsm.get();
                if (fsm != null) {
                    SudLogger.i(MgStateHandler.TAG, "onExpireCode");
                    LogUtils.file("SudFSMMGStateHandlerImpl", "onExpireCode");
                    // The game callback receives the sink and the payload, and owns the reply.
                    fsm.onExpireCode(sink, dataJson);
                }
            }
            return;
            case 9: {
                try {
                    JSONObject obj = new JSONObject(dataJson);
                    // A missing or non-numeric "milliseconds" field throws and ends in the failure
                    // JSON without vibrating.
                    long milliseconds = obj.getLong("milliseconds");
                    Context context = proxy.context;
                    // A null vibrator service throws NullPointerException at vibrate, which the
                    // catch also turns into the failure JSON.
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(milliseconds);
                    sink.success("{\"ret_code\":0, \"ret_msg\":\"success\"}");
                } catch (Exception e3) {
                    sink.failure("{\"ret_code\":-1, \"ret_msg\":\"json serialize fail\"}");
                }

            }
            return;
            case 10: {
                PluginExtractTask plugin = proxy.pluginTask;
                if (plugin != null) {
                    // Only logs; the reply is success whether or not a plugin task exists.
                    LogUtils.file("ProxySudFSTAPPImpl", "onGameLoadStarted");
                    SudLogger.d(FsmProxy.TAG, "onGameLoadStarted");
                }
                sink.success("{\"ret_code\":0, \"ret_msg\":\"success\"}");
            }
            return;
            case 11: {
                MgStateHandler state = proxy;
                PluginExtractTask plugin = state.pluginTask;
                if (plugin != null) {
                    FsmProxy fsm = (FsmProxy) plugin.data;
                    AsrOption asrConfig = AsrOption.parse(dataJson);
                    // Parsed as (config present and enabled) or session exists, so once a session
                    // exists every later ASR payload reaches it, even one that disables ASR or
                    // fails to parse.
                    if (asrConfig != null && asrConfig.enabled || fsm.asrSession != null) {
                        // The session is created once, from the FSM's app context, user id, game
                        // id, room id and a weak reference to the plugin host, and reused
                        // afterwards.
                        if (fsm.asrSession == null) {
                            Context context = fsm.appContext;
                            FsmProxy owner = (FsmProxy) plugin.host;
                            String uid = fsm.userId;
                            long gameCode = fsm.mgId;
                            String roomId = fsm.roomId;
                            InitASRParamModel param = new InitASRParamModel();
                            param.context = context;
                            param.iSudFSTAPP = new WeakReference<>(owner);
                            param.userId = uid;
                            param.mgId = gameCode;
                            param.roomId = roomId;
                            fsm.asrSession = new AsrSession(param);
                        }
                        tech.sud.gip.asr.base.a_2 asrEngine = fsm.asrSession.engine;
                        // The payload goes to the session's engine only when that engine exists.
                        if (asrEngine != null) {
                            asrEngine.handleGameASR(dataJson);
                        }
                    }
                }
                ISUDFSMMG fsm = state.fsm.get();
                if (fsm != null) {
                    // Forwarded to the game as mg_common_game_asr whether or not the ASR branch
                    // ran.
                    fsm.onGameStateChange(sink, "mg_common_game_asr", dataJson);
                }
            }
            return;
            case 12: {
                try {
                    JSONObject obj = new JSONObject(dataJson);
                    String key = obj.getString("state");
                    // An unknown key replies "{}" rather than failing; only bad JSON or a missing
                    // "state" field gives the failure JSON.
                    String val = proxy.stateMap.get(key);
                    if (val == null) {
                        val = "{}";
                    }
                    sink.success(val);
                } catch (Exception e4) {
                    sink.failure("{\"ret_code\":-1, \"ret_msg\":\"json serialize fail\"}");
                }

            }
            return;
            case 13: {
                PluginExtractTask plugin = proxy.pluginTask;
                if (plugin != null) {
                    FsmProxy fsm = (FsmProxy) plugin.data;
                    LogUtils.file("ProxySudFSTAPPImpl", "onGameLoadCompleted");
                    SudLogger.d(FsmProxy.TAG, "onGameLoadCompleted");
                    LoadGameStats stats = fsm.loadStats;
                    // Marks the stats finished and stops the total, download and launch timers
                    // before finish() and upload() run.
                    stats.finished = true;
                    stats.totalTimer.stop();
                    stats.downloadTimer.stop();
                    stats.launchTimer.stop();
                    stats.finish();
                    LoadError error = stats.error;
                    // When an error record exists it is rewritten to code 0 and message "success"
                    // before the upload.
                    if (error != null) {
                        error.code = 0;
                    }
                    if (error != null) {
                        error.message = "success";
                    }
                    stats.upload();
                    fsm.resetLoading();
                    // Only the first completion after loaded was cleared moves progress to its
                    // final state; repeated completions skip it until case 1 clears the flag.
                    if (!fsm.loaded) {
                        fsm.loaded = true;
                        fsm.updateProgress(3, 0, 100, false);
                    }
                }
                sink.success("{\"ret_code\":0, \"ret_msg\":\"success\"}");
            }
            return;
            case 14: {
                ISUDFSMMG fsm = proxy.fsm.get();
                if (fsm != null) {
                    LogUtils.file("SudFSMMGStateHandlerImpl", "onGameStarted");
                    SudLogger.i(MgStateHandler.TAG, "onGameStarted");
                    fsm.onGameStarted();
                }
                // Success is sent whether or not the game callback still exists.
                sink.success("{\"ret_code\":0, \"ret_msg\":\"success\"}");
            }
            return;
            case 15: {
                // The record goes to the plugin task at the start and again after the reply, then
                // with endTime and duration set, e.g. start 1000 and end 1012 give 12 ms; this
                // happens on both the success and the failure path.
                TimingRecord record = new TimingRecord();
                record.name = "getSdkInfo";
                record.startTime = System.currentTimeMillis();
                MgStateHandler state = proxy;
                PluginExtractTask plugin = state.pluginTask;
                if (plugin != null) {
                    plugin.record(record);
                }
                try {
                    JSONObject result = new JSONObject();
                    result.put("ret_code", 0);
                    result.put("ret_msg", "success");
                    result.put("env_type", ConfigProvider.envType);
                    result.put("language", ConfigProvider.language);
                    result.put("wordLanguage", "");
                    result.put("asr_text_language_list", AsrSession.textLanguages());
                    result.put("asr_number_language_list", AsrSession.numberLanguages());
                    result.put("sdk_version", "2.0.0.1288");
                    result.put("app_id", ConfigProvider.appId);
                    result.put("platform", 2);
                    result.put("bundle_id", ConfigProvider.bundleId());
                    result.put("sud_sdk_trace_id", ConfigProvider.sudSdkTraceId);
                    result.put("mg_id", state.mgId);
                    result.put("mg_id_str", String.valueOf(state.mgId));
                    // Defaults to "{}" when the config, its holder or its API config is absent; a
                    // stored value that isn't a JSON object makes new JSONObject throw, giving the
                    // failure JSON.
                    String mgApiCfg = "{}";
                    ConfigManager configMgr = ConfigProvider.config;
                    if (configMgr != null) {
                        ConfigHolder holder = (ConfigHolder) configMgr.holder;
                        if (holder != null) {
                            String apiCfg = holder.mgApiConfig;
                            if (apiCfg != null) {
                                mgApiCfg = apiCfg;
                            }
                        }
                    }
                    // dynamicConfig and authorizationJson must also hold JSON object text. Any parse error
                    // turns the whole reply into the failure JSON.
                    result.put("mg_api_cfg", new JSONObject(mgApiCfg));
                    result.put("dynamic_config", new JSONObject(state.dynamicConfig));
                    result.put("app_auth", new JSONObject(state.authorizationJson));
                    RomInfo romInfo = null;
                    ConfigManager configMgr2 = ConfigProvider.config;
                    if (configMgr2 != null) {
                        ConfigHolder holder2 = (ConfigHolder) configMgr2.holder;
                        if (holder2 != null) {
                            romInfo = holder2.romInfo;
                        }
                    }
                    // Without ROM info both URLs are sent as empty strings, so the keys are
                    // present in every success reply.
                    if (romInfo != null) {
                        result.put("app_server_info_url", romInfo.appServerInfoUrl);
                        result.put("game_login_url", romInfo.gameLoginUrl);
                    } else {
                        result.put("app_server_info_url", "");
                        result.put("game_login_url", "");
                    }
                    sink.success(result.toString());
                    record.endTime = System.currentTimeMillis();
                    record.duration = record.endTime - record.startTime;
                    PluginExtractTask pluginAfterSuccess = state.pluginTask;
                    if (pluginAfterSuccess != null) {
                        pluginAfterSuccess.record(record);
                    }
                } catch (Exception e5) {
                    sink.failure("{\"ret_code\":-1, \"ret_msg\":\"json serialize fail\"}");
                    record.endTime = System.currentTimeMillis();
                    record.duration = record.endTime - record.startTime;
                    PluginExtractTask pluginAfterFail = state.pluginTask;
                    if (pluginAfterFail != null) {
                        pluginAfterFail.record(record);
                    }
                }
            }
            return;
            case 16: {
                MgStateHandler state = proxy;
                PluginExtractTask plugin = state.pluginTask;
                if (plugin != null) {
                    FsmProxy fsm = (FsmProxy) plugin.data;
                    LlmAsrConfig config = null;
                    // An empty payload, bad JSON or a missing or non-boolean isOpen leaves config
                    // null, and then the listeners are left untouched.
                    if (!TextUtils.isEmpty(dataJson)) {
                        config = new LlmAsrConfig();
                        try {
                            JSONObject obj = new JSONObject(dataJson);
                            boolean isOpen = obj.getBoolean("isOpen");
                            config.open = isOpen;
                        } catch (Exception e) {
                            e.printStackTrace();
                            config = null;
                        }
                    }
                    if (config != null) {
                        // isOpen true installs a new listener on the FSM and on any large model
                        // session; false clears it from both.
                        if (config.open) {
                            LlmAsrListener listener = new LlmAsrListener(fsm);
                            fsm.llmAsrListener = listener;
                            LargeModelSession session = fsm.largeModelSession;
                            if (session != null) {
                                session.listener = listener;
                            }
                        } else {
                            fsm.llmAsrListener = null;
                            LargeModelSession session2 = fsm.largeModelSession;
                            if (session2 != null) {
                                session2.listener = null;
                            }
                        }
                    }
                }
                ISUDFSMMG fsm = state.fsm.get();
                if (fsm != null) {
                    // Forwarded as mg_common_game_llm_asr whatever the toggle did.
                    fsm.onGameStateChange(sink, "mg_common_game_llm_asr", dataJson);
                }
            }
            return;
            case 17: {
                PluginExtractTask plugin = proxy.pluginTask;
                if (plugin != null) {
                    FsmProxy fsm;
                    LoadGameStats loadStats;
                    JSONObject obj;
                    int percent;
                    // Any failure here, including plugin data that isn't an FsmProxy or a missing
                    // percent, still answers success but updates nothing.
                    try {
                        fsm = (FsmProxy) plugin.data;
                        loadStats = fsm.loadStats;
                        obj = new JSONObject(dataJson);
                        percent = obj.getInt("percent");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        sink.success("{\"ret_code\":0, \"ret_msg\":\"success\"}");
                        return;
                    }
                    LoadingViewModel loadingVM = fsm.loadingViewModel;
                    if (loadingVM != null) {
                        TextView tvProgress = loadingVM.percentText;
                        // Locale.US keeps the digits ASCII in the label, e.g. 40 shows as
                        // "40/100".
                        tvProgress.setText(String.format(Locale.US, "%d/100", Integer.valueOf(percent)));
                        loadingVM.progressBase = 85;
                        loadingVM.updateProgress(15, 100, percent, 0x64L);
                        fsm.percentReceived = true;
                        LogUtils.file("LoadGameStatsManager", "onGameLoadPercent");
                        // These stats flags are set only when a loading view model exists; the
                        // report below runs either way.
                        loadStats.percentStarted = true;
                        loadStats.percentFlag = true;
                        loadStats.started = false;
                        loadStats.setActive(true);
                    }
                    // the game's 0-100 progress fills the last 15% of the loading bar
                    int offset = (int) ((long) percent * 0xfL / 0x64L);
                    // The product is computed in long, e.g. percent 40 gives 40 * 15 / 100 = 6 and
                    // finalVal 91, and 100 gives 15 and 100; a negative percent is clamped to
                    // offset 0, giving 85.
                    if (offset < 0) {
                        offset = 0;
                    }
                    int finalVal = 85 + offset;
                    // A percent of 0 is reported as loadGameRuntime, any other value as
                    // loadGamePercent, both with the parsed payload.
                    if (percent == 0) {
                        loadStats.report("loadGameRuntime", finalVal, obj);
                    } else {
                        loadStats.report("loadGamePercent", finalVal, obj);
                    }
                }
                sink.success("{\"ret_code\":0, \"ret_msg\":\"success\"}");
            }
            return;
            default: {
                try {
                    ISUDFSMMG fsm = proxy.fsm.get();
                    if (fsm != null) {
                        // Any actionId outside 0 to 17 lands here and passes the raw payload to
                        // onGameLog.
                        fsm.onGameLog(dataJson);
                    }
                    sink.success("{\"ret_code\":0, \"ret_msg\":\"success\"}");
                } catch (Exception e) {
                    sink.failure("{\"ret_code\":-1, \"ret_msg\":\"json serialize fail\"}");
                }

            }

        }

    }

}
