/*
 * Wraps the engine package manager as a PackageHost; SubpackageLoadListener casts back to this
 * class to reach the manager.
 */
package game.bridge;

import com.cocos.game.CocosGamePackageManager;

import gameruntime.PackageHost;

public class PackageManagerHolder implements PackageHost {
    public final CocosGamePackageManager packageManager;

    public PackageManagerHolder(CocosGamePackageManager packageManager) {
        this.packageManager = packageManager;
    }
}
