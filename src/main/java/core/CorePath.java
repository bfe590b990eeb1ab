/*
 * Returns the ABI name from AppUtils as the folder segment, asking again on each call.
 */
package core;

import app.util.AppUtils;

/**
 * Names the folder of the game runtime's core storage: one per supported ABI.
 */
public final class CorePath {
    public static String segment() {
        return AppUtils.getSupportedAbi();
    }
}
