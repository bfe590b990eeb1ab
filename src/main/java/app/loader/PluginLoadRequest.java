/*
 * endTrace must run on the thread that began the section, after the load, since Trace sections
 * nest per thread.
 */
package app.loader;

import android.os.Trace;

/** One load request: its sequence number and the source it loads from; a load runs traced. */
public abstract class PluginLoadRequest {

    public abstract int getSequence();

    public abstract String getSource();

    /** Ends the trace section the load ran in. */
    public static void endTrace() {
        Trace.endSection();
    }
}
