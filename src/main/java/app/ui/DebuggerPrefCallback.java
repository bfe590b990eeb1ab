/*
 * Saves the owner's debuggerEnabled flag to "sp_account" under "enable_debugger" on each property
 * change, writing the current value whatever propertyId is.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.databinding.Observable;

import java.util.HashMap;

public final class DebuggerPrefCallback extends Observable.OnPropertyChangedCallback {
    public final DebugViewModel owner;

    public DebuggerPrefCallback(DebugViewModel owner) {
        this.owner = owner;
    }

    @Override
    public void onPropertyChanged(Observable sender, int propertyId) {
        // Turning the debugger off also clears debuggerWaiting before the new state is saved, so
        // the waiting flag is not left set while the debugger is disabled.
        if (!owner.debuggerEnabled.get()) {
            owner.debuggerWaiting.set(false);
        }

        Context context = owner.activity;
        boolean enabled = owner.debuggerEnabled.get();
        // Reading the static field makes sure GameEnv is initialised
        HashMap entries = GameEnv.cache;
        SharedPreferences.Editor editor = context.getSharedPreferences("sp_account", 4).edit();
        editor.putBoolean("enable_debugger", enabled);
        editor.apply();
    }
}
