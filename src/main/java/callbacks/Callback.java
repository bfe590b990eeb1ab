/*
 * Serves three launch steps from one class; the id chooses how the untyped slots are read and
 * which failure path runs. The login reply leads to runtime creation with this same object as the
 * listener, so onSuccess and onFailure follow for id 11. onGameCreated belongs to id 12, and
 * onRuntimeReady and onRuntimeError belong to id 13.
 */
package callbacks;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.cocos.game.CocosGameRuntimeV2;
import com.cocos.game.CocosGameV2;

import app.storage.SudStorageSetup;
import app.ui.CompositeCallback;
import app.ui.GameEnv;
import app.ui.GameInfo;
import app.ui.GameSession2;
import app.ui.PackageEventListener;
import app.ui.SessionIdHolder;
import download.DownloadCallback;
import engine.GameHandle;
import engine.GameResult;
import game.bridge.RuntimeProxy;
import global.sud.hellopink.MainActivity;
import zip.ZipArchive;

/**
 * The launcher's login and game-start callbacks, chosen by id, with three untyped slots.
 * 11: the login reply (first GameEnv, second the activity, third the caller's PackageEventListener).
 * ret_code 0 stores the user id and creates the game runtime with the launcher's storage options;
 * CompositeCallback kind 0 then keeps the runtime (wrapped in RuntimeProxy) on GameEnv and tells
 * the caller. Any other ret_code, an unreachable server or an unreadable reply leaves the runtime
 * unset and tells the caller the error.
 * 12: the game handle made for a game session (first GameSession2, second its GameInfo, third the
 * start options): the session keeps it and prepares the game.
 * 13: start a game once the login has made the runtime (first MainActivity, second the package url,
 * third the game id); a failed login is shown as a toast.
 */
public final class Callback implements PackageEventListener, gameruntime.GameCallback, CocosGameRuntimeV2.RuntimeCreateListener {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int id;

    public Callback(Object first, Object second, Object third, int id, boolean unused) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.id = id;
    }

    public final void onLoginResult(int retCode, String runtimeCode) {
        if (retCode != 0) {
            // A non-zero code becomes an exception, so the caller sees, for example, "login
            // failure: java.lang.IllegalStateException: login failure, ret_code: 1001".
            onLoginFailure(new IllegalStateException("login failure, ret_code: " + retCode));
            return;
        }
        GameEnv env = (GameEnv) this.first;
        Activity activity = (Activity) this.second;
        // The stored user id comes from SessionIdHolder.sessionId, not from this method's
        // arguments; apply writes it in the background.
        env.prefs.edit().putString("user-id", SessionIdHolder.sessionId).apply();
        // This object is the creation listener, so the runtime arrives in onSuccess or onFailure
        // below.
        CocosGameV2.createRuntime(activity, new SudStorageSetup(activity, null).options, this);
    }

    public final void onLoginFailure(Throwable throwable) {
        ((PackageEventListener) this.third).onRuntimeError("login failure: " + throwable);
    }

    /**
     * The runtime is created (id 11).
     */
    @Override
    public final void onSuccess(CocosGameRuntimeV2 runtime) {
        // The raw runtime is wrapped in RuntimeProxy before it is handed on.
        runtimeCallback().onSuccess(new RuntimeProxy(runtime));
    }

    private CompositeCallback runtimeCallback() {
        // Builds a new kind-0 CompositeCallback on each call, around the GameEnv and the caller's
        // listener from the first and third slots.
        return new CompositeCallback(0, new DownloadCallback(new ZipArchive(this.first, this.third, null, 0, false)));
    }

    @Override
    public final void onFailure(Throwable throwable) {
        // A runtime-creation failure (id 11) goes to the same composite callback as a success; any
        // other id shows a toast on the session's activity.
        if (this.id == 11) {
            runtimeCallback().onFailure(throwable);
            return;
        }
        Toast.makeText(((GameSession2) this.first).activity, "createGameHandle failure: " + throwable, Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onGameCreated(GameHandle handle) {
        GameSession2 session = (GameSession2) this.first;
        // The handle is stored before prepareGame, so the session's game field is already set
        // while preparing.
        session.game = handle;
        session.prepareGame((GameInfo) this.second, (Bundle) this.third);
    }

    /**
     * Id 13: the login has made the runtime, so the game at the url in the second slot starts with
     * the id from the third slot.
     */
    @Override
    public final void onRuntimeReady(GameResult result) {
        ((MainActivity) this.first).launchGame((String) this.second, (String) this.third);
    }

    @Override
    public final void onRuntimeError(String error) {
        // Id 13's failure path; the first slot serves as the activity for the toast.
        Toast.makeText((Activity) this.first, error, Toast.LENGTH_SHORT).show();
    }
}
