/*
 * Answers the game engine's clipboard queries. A read completes with the text the engine passed
 * in, and a write acknowledges the text and then shows a centred short toast on the hosting
 * activity. The activity is reached through RuntimeHolder, then the session, its host callback and
 * the GameViewModel target, so the toast appears only while a host callback is set.
 */
package game.bridge;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.cocos.game.CocosGameHandleV2;

import global.sud.hellopink.R;

import app.ui.GameViewModel;
import app.ui.RuntimeHolder;
import handlers.ActivityResultHandler;

public class ClipboardListener implements CocosGameHandleV2.GameQueryClipboardListener {
    public final RuntimeHolder clipboardHost;

    public ClipboardListener(RuntimeHolder clipboardHost) {
        this.clipboardHost = clipboardHost;
    }

    @Override
    public void onGetClipboardData(CocosGameHandleV2.GameQueryClipboardHandle handle, String text) {
        clipboardHost.getClass();
        Log.v("running_model", "Enter onGetClipboardData()");
        // Completes the read with the text supplied by the engine; no system clipboard is read
        // here.
        handle.success(text);
        Log.v("running_model", "Leave onGetClipboardData()");
    }

    @Override
    public void onSetClipboardData(CocosGameHandleV2.GameQueryClipboardHandle handle, String text) {
        Log.v("running_model", "Enter onSetClipboardData()");
        handle.success(text);

        ActivityResultHandler callback = clipboardHost.runtime.hostCallback;
        if (callback != null) {
            // The cast requires the callback's target to be a GameViewModel; any other target
            // throws ClassCastException.
            GameViewModel parent = (GameViewModel) callback.target;
            Activity activity = parent.activity;
            // The toast is built on the application context, and its text comes from the
            // activity's string resources.
            Toast toast = Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.content_copied), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        Log.v("running_model", "Leave onSetClipboardData()");
    }

}
