/*
 * Single untyped slot for the SDK's server settings holder.
 */
package app.widget;

/** The SDK's server settings entry; holder is an {@link app.settings.ConfigHolder}. */
public final class ConfigEntry {
    public Object holder;
}
