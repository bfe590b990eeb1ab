/*
 * Chooses the version adapter from OsVersion.sdkInt: a known level below 34, such as 33, gives
 * LegacyVersionAdapter, while 34 and above, or a null level, gives ModernVersionAdapter.
 */
package platform.compat;

public class VersionAdapterFactory extends factory.AdapterFactory {
    @Override
    public final adapter.VersionAdapter createAdapter() {
        Integer sdkInt = OsVersion.sdkInt;
        if (sdkInt != null && sdkInt.intValue() < 34) {
            return new adapter.LegacyVersionAdapter();
        }
        return new modern.ModernVersionAdapter();
    }
}
