/*
 * On a fatal engine error, shows the engine's message as a centred long toast and finishes the
 * hosting activity. Both happen only when the session has a host callback; otherwise nothing is
 * shown or logged.
 */
package game.bridge;

import android.view.Gravity;
import android.widget.Toast;

import com.cocos.game.CocosGameHandleV2;

import app.ui.GameViewModel;
import app.ui.RuntimeHolder;
import handlers.ActivityResultHandler;

public class GameFatalErrorListener implements CocosGameHandleV2.GameFatalErrorListener {
    public final RuntimeHolder fatalHost;

    public GameFatalErrorListener(RuntimeHolder fatalHost) {
        this.fatalHost = fatalHost;
    }

    @Override
    public void onError(String msg) {
        ActivityResultHandler callback = fatalHost.runtime.hostCallback;
        if (callback != null) {
            GameViewModel parent = (GameViewModel) callback.target;
            Toast toast = Toast.makeText(parent.activity.getApplicationContext(), msg, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // The toast was created on the application context, so it is not tied to the activity
            // being finished here.
            parent.activity.finish();
        }
    }

}
