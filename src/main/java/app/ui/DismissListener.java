/*
 * When the dialog closes, sends auth settings for the stored key to the weakly held owner. If the
 * owner has been collected, nothing is sent. ownerRef must be set before dismissal.
 */
package app.ui;

import android.content.DialogInterface;

import app.cocos.bridge.CustomCommandCallback;
import runtime.RuntimeCommandHandler;

import java.lang.ref.WeakReference;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public WeakReference ownerRef;
    public String key;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        CustomCommandCallback owner = (CustomCommandCallback) ownerRef.get();
        if (owner != null) {
            RuntimeCommandHandler.sendAuthSettings(owner, this.key);
        }
    }
}
