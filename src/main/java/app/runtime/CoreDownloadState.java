/*
 * Kind 1's table maps a tag to a list of two-element arrays, response handler first and future
 * second. add and remove lock this instance. cancelByTag holds that lock only while it detaches
 * the list, so locking the handlers and cancelling the futures happen outside it. The kind 0
 * fields are untyped and only stored here.
 */
package app.runtime;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * One class for two states, chosen by kind. Kind 0 is the core manager's download state: the
 * downloader (bridge), the cores and cache directories, the listeners of each core url and the
 * main-thread handler. Kind 1 is the downloader's own record of its running requests, kept by tag
 * so that one tag's requests can be cancelled together.
 */
public final class CoreDownloadState {
    public final int kind;
    public Object bridge;
    public Object coresDir;
    public Object cacheDir;
    public Object listeners;
    public Object handler;
    /** A subpackage install's package name and game.bridge.SubpackageLoadHolder (ComponentHolder kind 18). */
    public Object packageName;
    public Object holder;
    public final HashMap<String, List<Object[]>> requests = new HashMap<>();

    public CoreDownloadState(int kind) {
        this.kind = kind;
    }

    /**
     * Records a running request: its response handler and its future.
     */
    public final synchronized void add(String tag, DownloadResponseHandler responseHandler, Future future) {
        List<Object[]> list = requests.get(tag);
        if (list == null) {
            list = new ArrayList<>();
            requests.put(tag, list);
        }
        // Duplicates are allowed: adding the same handler twice makes two entries, and one remove
        // call drops both.
        list.add(new Object[]{responseHandler, future});
    }

    public final synchronized void remove(String tag, DownloadResponseHandler responseHandler) {
        List<Object[]> list = requests.get(tag);
        if (list == null) {
            return;
        }
        Iterator<Object[]> iterator = list.iterator();
        while (iterator.hasNext()) {
            // The comparison is by identity, so only entries holding this exact handler instance
            // are removed.
            if (iterator.next()[0] == responseHandler) {
                iterator.remove();
            }
        }
        // Dropping an emptied list keeps the map free of tags that have no requests.
        if (list.isEmpty()) {
            requests.remove(tag);
        }
    }

    /**
     * Cancels every running request of the tag: its handler stops sending messages and its
     * thread is interrupted, so none of its callbacks run afterwards.
     */
    public final void cancelByTag(String tag) {
        List<Object[]> list;
        synchronized (this) {
            // Because the list is detached under the lock, a later add for the same tag starts a
            // fresh list that this call does not cancel.
            list = requests.remove(tag);
        }
        if (list == null) {
            return;
        }
        for (Object[] request : list) {
            DownloadResponseHandler responseHandler = (DownloadResponseHandler) request[0];
            // The flag is written under the handler's own monitor, not this object's. The future
            // is cancelled afterwards with interruption.
            synchronized (responseHandler) {
                responseHandler.cancelled = true;
            }
            ((Future) request[1]).cancel(true);
        }
    }
}
