package app.storage;

import android.content.Context;

import java.io.File;

import core.CorePath;
import base.BaseStorageSetup;
import script.ScriptCallback;

/**
 * The storage options the launcher creates the game runtime with: its core and cache roots under
 * sud/mgp.
 */
public class SudStorageSetup extends BaseStorageSetup {
    public SudStorageSetup(Context context,
                           final ScriptCallback callback) {
        // The core root sits under app files, in a subfolder named by CorePath.segment(), so each
        // segment keeps its own directory.
        final String coreRoot = new File(context.getFilesDir(),
                "sud/mgp/sudcore/".concat(CorePath.segment())).getAbsolutePath();
        // Stat data goes under the cache dir, which the system may clear.
        final String statRoot = new File(context.getCacheDir(),"sud/mgp/sudcache").getAbsolutePath();
        putString("rt_runtime_storage_path_core", coreRoot);
        putString("rt_runtime_storage_path_cache", statRoot);
    }
}
