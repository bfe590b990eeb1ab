/*
 * Groups the cache's parallel collections. The references are final, but their contents change,
 * and nothing here locks them.
 */
package app.cache;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The entries by id, their ids in order, the names, and the file path of each URL; filled once
 * while every collection is still empty.
 */
public final class ResourceCache {
    /**
     * SparseArray maps int keys without boxing them, unlike a HashMap.
     */
    public final SparseArray<CacheEntry> ids = new SparseArray<>();
    public final ArrayList<String> names = new ArrayList<>();
    public final HashMap<String, String> extras = new HashMap<>();
    public final ArrayList<Object> values = new ArrayList<>();
    public final ArrayList<Integer> sortedIds = new ArrayList<>();
}
