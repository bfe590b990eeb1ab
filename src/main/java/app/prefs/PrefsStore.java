/*
 * Hands out one PrefsStore per file name from a static map, so every caller of a name shares one
 * SharedPreferences. Files are opened on the application from Utils.getApp(), in private mode.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import tech.sud.base.utils.Utils;

/**
 * One SharedPreferences file of the SDK, by name; one instance per name.
 */
public final class PrefsStore {
    private static final Map<String, PrefsStore> stores = new HashMap<>();

    public final SharedPreferences prefs;

    private PrefsStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Synchronized, so two first calls for one name cannot create and store two instances.
     */
    public static synchronized PrefsStore of(String name) {
        PrefsStore store = stores.get(name);
        if (store == null) {
            store = new PrefsStore(Utils.getApp().getSharedPreferences(name, Context.MODE_PRIVATE));
            stores.put(name, store);
        }
        return store;
    }

    /** Writes at once (commit) or in the background (apply). */
    public void putString(String key, String value, boolean commit) {
        SharedPreferences.Editor editor = prefs.edit().putString(key, value);
        if (commit) {
            // commit writes before returning, and its result is ignored; apply returns at once and
            // writes later.
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /** Sets a one-time flag (a boolean true under key). */
    public void setFlag(String key) {
        prefs.edit().putBoolean(key, true).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
