// Stands in for the maker's SDK entry point (tech.sud.gip.core.SUD_GIP), which cannot be had: called members only.
package tech.sud.gip.core;

/** The SDK's entry point. */
public final class SUD_GIP {
    private static final SudCfg cfg = new SudCfg();

    private SUD_GIP() {
    }

    public static SudCfg getCfg() {
        return cfg;
    }
}
