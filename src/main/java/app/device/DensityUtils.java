/*
 * Returns one stable device id per install. The method is synchronized, so two first callers
 * cannot each make and store a different id.
 */
package app.device;

import app.prefs.PrefsStore;
import codec.Digests;

import java.util.UUID;

/**
 * The device id the SDK signs its requests with: made once from a random UUID and kept in the
 * SDK's global preferences.
 */
public final class DensityUtils {
    private DensityUtils() {
    }

    public static synchronized String getDeviceId() {
        PrefsStore store = PrefsStore.of("TechSudMGPGlobal.sp");
        String id = store.prefs.getString("key_device_id", "");
        if (id.isEmpty()) {
            id = Digests.digest(UUID.randomUUID().toString());
            // Committed at once rather than applied, so the id is on disk before it is returned.
            store.putString("key_device_id", id, true);
        }
        return id;
    }
}
