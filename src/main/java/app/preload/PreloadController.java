/*
 * Declares the two steps a concrete preload supplies, loading the core for an ABI and failing with
 * a code and message, plus shared public state: a log tag, an active flag and a zip archive.
 */
package app.preload;

import tech.sud.gip.core.GameInfo;
import zip.ZipArchive;

/** Preloads one game: gets its info, then loads the core for an ABI or schedules the web engine. */
public abstract class PreloadController {
    public static final String TAG = "SudPreloadController";
    public boolean active;
    public ZipArchive archive;

    /** Loads the game's core for the given ABI. */
    public abstract void load(GameInfo gameInfo, String abi);

    /** Ends the preload with an error. */
    public abstract void fail(int retCode, String retMsg);
}
