/*
 * Saves the owner's vConsoleEnabled flag to the "sp_account" shared preferences under
 * "enable_v_console" whenever a watched property changes. propertyId is ignored, so the current
 * flag value is written on every call, and apply queues the write without blocking the caller.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.databinding.Observable;

import java.util.HashMap;

public final class ConsolePrefCallback extends Observable.OnPropertyChangedCallback {
    public final DebugViewModel owner;

    public ConsolePrefCallback(DebugViewModel owner) {
        this.owner = owner;
    }

    @Override
    public void onPropertyChanged(Observable sender, int propertyId) {
        Context context = owner.activity;
        boolean enabled = owner.vConsoleEnabled.get();
        // Reading the static field makes sure GameEnv is initialised
        HashMap entries = GameEnv.cache;
        SharedPreferences.Editor editor = context.getSharedPreferences("sp_account", 4).edit();
        editor.putBoolean("enable_v_console", enabled);
        editor.apply();
    }
}
