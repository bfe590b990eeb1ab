/*
 * Carries one progress report (key, bytes done, bytes total) so it can run later and deliver the
 * report to every listener registered under that key.
 */
package app.runtime;

import android.os.Bundle;

import com.cocos.game.CocosGameCoreManager;
import com.cocos.game.CocosGamePluginManagerV2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import media.picker.DownloadCallback;

/**
 * Kind 0 forwards progress to the core download listeners held by the CoreDownloadState. Any other kind
 * forwards it to plugin download listeners held by PluginManager.
 */
public final class ProgressNotifier implements Runnable {
    public final String key;
    public final long bytesDone;
    public final long bytesTotal;
    public final Object owner;
    public final int kind;

    public ProgressNotifier(
            Object owner,
            String key,
            long bytesDone,
            long bytesTotal,
            int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
        this.key = key;
        this.bytesDone = bytesDone;
        this.bytesTotal = bytesTotal;
    }

    @Override
    public final void run() {
        int i = this.kind;
        if (i != 0) {
            emitPluginProgress(this.key, this.bytesDone, this.bytesTotal);
            return;
        }
        emitProgress(this.key, this.bytesDone, this.bytesTotal);
    }

    private void emitProgress(String key, long bytesDone, long bytesTotal) {
        // Here owner must be a CoreDownloadState. A key with no list means nobody is waiting, and
        // the report is dropped.
        List list = (List) ((HashMap) ((CoreDownloadState) owner).listeners).get(key);

        if (list == null) {
            return;
        }

        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            ((CocosGameCoreManager.CoreDownloadListener) iterator.next()).onDownloadProgress(bytesDone, bytesTotal);
        }
    }

    private void emitPluginProgress(String key, long bytesDone, long bytesTotal) {
        // Here owner must be the DownloadCallback whose owner is the PluginManager. Once
        // cancelPluginRequest has cleared downloads, a late report finds no entry and is dropped.
        Map entry = (Map) ((PluginManager) ((DownloadCallback) owner).owner).downloads.get(key);

        if (entry == null) {
            return;
        }

        // Listeners receive the stored Bundle carrying the destination paths, not the caller's
        // original.
        Bundle pluginInfo = (Bundle) entry.get("pluginInfo");
        List listeners = (List) entry.get("listeners");

        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ((CocosGamePluginManagerV2.PluginDownloadListener) iterator.next()).onPluginDownloadProgress(pluginInfo, bytesDone, bytesTotal);
        }
    }
}
