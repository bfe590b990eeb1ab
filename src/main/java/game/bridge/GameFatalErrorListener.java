package game.bridge;

import android.widget.Toast;

import com.cocos.game.CocosGameHandleV2;

import app.ui.GameCallbackProxy;
import app.ui.GameCallbacks;
import callbacks.RuntimeCallback;

public class GameFatalErrorListener implements CocosGameHandleV2.GameFatalErrorListener {
    public final GameCallbackProxy fatalHost;

    public GameFatalErrorListener(GameCallbackProxy fatalHost) {
        this.fatalHost = fatalHost;
    }

    @Override
    public void onError(String msg) {
        RuntimeCallback callback = fatalHost.runtime.hostCallback;
        if (callback != null) {
            GameCallbacks parent = (GameCallbacks) callback.target;
            Toast toast = Toast.makeText(parent.activity.getApplicationContext(), msg, Toast.LENGTH_LONG);
            toast.setGravity(17, 0, 0);
            toast.show();
            parent.activity.finish();
        }
    }

}
