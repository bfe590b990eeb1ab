/*
 * A mutable holder filled in by its user; logTag is a shared constant for log lines, and silent
 * starts false.
 */
package loading;

import android.content.Context;

import app.playback.ComponentHolder;

/** A game-package install of the loading screen: its context, its loading holder and whether it runs silently. */
public final class InstallContext {
    public static final String logTag = "SUD_GIP SudGameLoadingStageLoadPackage";
    public Context context;
    public ComponentHolder componentHolder;
    public boolean silent;
}
