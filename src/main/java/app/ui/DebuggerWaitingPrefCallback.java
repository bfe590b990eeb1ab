/*
 * Saves debuggerWaiting to "sp_account" under "enable_debugger_waiting" on every property change.
 * The flag is read from the owner when the callback runs, not from the sender, and apply does not
 * wait for the disk write.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.databinding.Observable;

import java.util.HashMap;

public final class DebuggerWaitingPrefCallback extends Observable.OnPropertyChangedCallback {
    public final DebugViewModel owner;

    public DebuggerWaitingPrefCallback(DebugViewModel owner) {
        this.owner = owner;
    }

    @Override
    public void onPropertyChanged(Observable sender, int propertyId) {
        Context context = owner.activity;
        boolean enabled = owner.debuggerWaiting.get();
        // Reading the static field makes sure GameEnv is initialised
        HashMap entries = GameEnv.cache;
        SharedPreferences.Editor editor = context.getSharedPreferences("sp_account", 4).edit();
        editor.putBoolean("enable_debugger_waiting", enabled);
        editor.apply();
    }
}
