/*
 * Combines two choices, now or preload and game package or core, into four constants.
 */
package request;

/** Why a package is fetched: loaded now for a game, or preloaded; the game package or the core. */
public enum PackageLoadType {
    LoadMGPackageGamePackage,
    LoadMGPackageCore,
    PreloadPackageGamePackage,
    PreloadPackageCore
}
