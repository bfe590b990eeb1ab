// Stands in for the maker's SDK (the config object of tech.sud.gip.core.SUD_GIP), which cannot be had.
package tech.sud.gip.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The SDK's settings: the advanced config map the code reads switches from. */
public final class SudCfg {
    private final Map<String, String> advancedConfigMap = new ConcurrentHashMap<>();

    /** Live map: the app puts switches into it, the SDK code reads them ("true"/"false"). */
    public Map<String, String> getAdvancedConfigMap() {
        return advancedConfigMap;
    }

    private final Map<Long, String> embeddedMGPkgs = new ConcurrentHashMap<>();

    /** The app names a game package it ships in its assets (path inside assets). */
    public void addEmbeddedMGPkg(long mgId, String mgPath) {
        embeddedMGPkgs.put(mgId, mgPath);
    }

    /** The assets path of the game's shipped package, or null. */
    public String getEmbeddedMGPkgPath(long mgId) {
        return embeddedMGPkgs.get(mgId);
    }
}
