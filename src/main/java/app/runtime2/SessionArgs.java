/*
 * An immutable holder that keeps a DecodeResult, an Android Bundle and a package-install listener
 * together as one argument. It stores them without any checks.
 */
package app.runtime2;

import decode.DecodeResult;

import android.os.Bundle;

import com.cocos.game.CocosGamePackageManager;

public final class SessionArgs {

    public final DecodeResult cache;
    public final Bundle bundle;
    public final CocosGamePackageManager.PackageInstallListener callbacks;

    public SessionArgs(DecodeResult decodeResult, Bundle bundle, CocosGamePackageManager.PackageInstallListener errorListener) {
        this.cache = decodeResult;
        this.bundle = bundle;
        this.callbacks = errorListener;
    }
}
