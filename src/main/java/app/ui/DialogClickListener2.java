/*
 * Dismisses a dialog and reports the choice as two booleans to a DownloadCallback. The callback is
 * reached through the owner task's handler and the fourth slot of its GameSession. Cases 0, 1, 2
 * and default give (false,true), (false,false), (true,true) and (true,false).
 */
package app.ui;

import android.content.DialogInterface;

import plugin.PluginExtractTask;
import media.picker.DownloadCallback;
import handlers.ActivityResultHandler;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final int which;
    public final PluginExtractTask owner;

    public DialogClickListener2(PluginExtractTask owner, int which) {
        this.which = which;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // The lookup runs on every click before the switch. It throws ClassCastException if any
        // link in the chain has another type.
        DownloadCallback result = (DownloadCallback) ((GameSession) ((ActivityResultHandler) owner.handler).target).fourth;
        // The switch uses which, fixed at construction, not whichButton from the click.
        switch (which) {
            case 0:
                dialog.dismiss();
                result.onChoice(false, true);
                break;
            case 1:
                dialog.dismiss();
                result.onChoice(false, false);
                break;
            case 2:
                dialog.dismiss();
                result.onChoice(true, true);
                break;
            default:
                dialog.dismiss();
                result.onChoice(true, false);
                break;
        }
    }
}
