package com.cocos.game;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

/**
 * Stand-in for the Cocos runtime core's CocosGameCoreHandleImpl (shipped in the core jar with the
 * engine's .so, which is not rebuilt). GameRuntimeImpl.loadCore loads it by name with the load
 * options; with no rt_core_root_path it is the static core inside the APK, whose assets are the
 * built-in "rt-assets:/". It loads no native library: under Robolectric the engine's natives are
 * answered by the shadows in stubs/test/engine.
 */
public final class CocosGameCoreHandleImpl implements CocosGameCoreHandle {
    /**
     * Version of this stand-in core, put into the game's environment and system info.
     */
    public static final String CORE_VERSION = "0.0.0-standin";

    public final String coreRootPath;

    public CocosGameCoreHandleImpl(Bundle options) {
        String root = options != null ? options.getString("rt_core_root_path") : null;
        this.coreRootPath = root != null ? root : "";
    }

    public static String GetCoreVersion() {
        return CORE_VERSION;
    }

    @Override
    public String getCoreRootPath() {
        return this.coreRootPath;
    }

    /**
     * A downloaded core keeps its assets in "assets" under its root; the static core uses the
     * built-in ones.
     */
    @Override
    public String getCoreAssetsPath() {
        if (TextUtils.isEmpty(this.coreRootPath)) {
            return "rt-assets:/";
        }
        return this.coreRootPath + File.separator + "assets";
    }

    @Override
    public String getCoreVersion() {
        return CORE_VERSION;
    }
}
