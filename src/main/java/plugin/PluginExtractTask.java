package plugin;

import app.fsm.FsmProxy;

import timing.TimingRecord;

import tech.sud.gip.logger.SudLogger;
import tech.sud.logger.LogUtils;

/**
 * Holder of several small roles, chosen by type, with two untyped slots. Role 12 is the game
 * proxy's tie to the state handler: both slots hold the FsmProxy, and timing records of the
 * bridge calls are kept on it.
 */
public class PluginExtractTask {

    public final int type;
    public final Object owner;
    public final Object fsmProxy;

    public PluginExtractTask(int type, Object owner, Object fsmProxy) {
        this.type = type;
        this.owner = owner;
        this.fsmProxy = fsmProxy;
    }

    /**
     * Keeps one timing record of a bridge call on the proxy and logs it.
     */
    public void record(TimingRecord record) {
        FsmProxy proxy = (FsmProxy) this.fsmProxy;
        synchronized (proxy.timingRecords) {
            proxy.timingRecords.add(record);
        }
        LogUtils.file("ProxySudFSTAPPImpl", "record:" + record);
        SudLogger.d(FsmProxy.TAG, "record:" + record);
    }
}
