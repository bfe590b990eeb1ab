/*
 * A stateless check of the running platform level against Android 10 (API 29).
 */
package util;

import android.os.Build;

/**
 * Device checks of the picker.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * True below Android 10, where the picker's scoped-storage paths do not apply.
     */
    public static boolean isUnsupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }
}
