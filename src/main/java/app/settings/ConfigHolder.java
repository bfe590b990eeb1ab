/*
 * Mutable holder with one field, which is null until assigned.
 */
package app.settings;

import handlers.ActivityResultHandler;

/** The server's speech settings: asrConfig carries the VolcCfg in its target. */
public final class ConfigHolder {
    public ActivityResultHandler asrConfig;
}
