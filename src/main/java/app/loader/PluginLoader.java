/*
 * Subclasses return the loaded file or throw. The handler is a public field and stays null until
 * it is set.
 */
package app.loader;

import android.content.Context;
import android.os.Handler;

import java.io.File;

/**
 * Loads the file a request names; CoreNotifyTask 9 runs a load and reports it to handler
 * (1 started, 0 loaded, 2 failed).
 */
public abstract class PluginLoader {
    public Handler handler;

    public abstract File load(Context context, PluginLoadRequest request) throws Exception;
}
