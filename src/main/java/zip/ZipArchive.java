/*
 * Passes a game's reply to the wrapped sink after closing the timing record held in extra. It sets
 * the end time and duration, then hands the record to the owner's plugin task when there is one.
 * Success and failure take the same path, so each reply is timed once before it is passed on.
 */
package zip;

import bridge.MgStateHandler;

import callbacks.ResultSink;

import plugin.PluginExtractTask;

import timing.TimingRecord;

/**
 * Holder of several small roles, chosen by type. Role 21 is the reply handle of a timed state: it
 * closes the timing record, logs it, and passes the reply on to the game's sink.
 */
public final class ZipArchive implements ResultSink {

    public final int type;
    public final Object owner;
    public final Object sink;
    public final Object extra;
    public Object holder;

    public ZipArchive(Object owner, Object sink, Object extra, int type, boolean unused) {
        this.type = type;
        this.owner = owner;
        this.sink = sink;
        this.extra = extra;
    }

    @Override
    public void success(String dataJson) {
        finishRecord();
        ((ResultSink) this.sink).success(dataJson);
    }

    @Override
    public void failure(String dataJson) {
        finishRecord();
        ((ResultSink) this.sink).failure(dataJson);
    }

    /**
     * Expects extra to be a TimingRecord whose startTime is already set, and owner to be an
     * MgStateHandler; otherwise the cast throws ClassCastException. For a start of 1200 and an end
     * of 1500, duration is 300 ms.
     */
    private void finishRecord() {
        TimingRecord record = (TimingRecord) this.extra;
        record.endTime = System.currentTimeMillis();
        record.duration = record.endTime - record.startTime;
        PluginExtractTask plugin = ((MgStateHandler) this.owner).pluginTask;
        // With no plugin task the record is still stamped but goes nowhere.
        if (plugin != null) {
            plugin.record(record);
        }
    }
}
