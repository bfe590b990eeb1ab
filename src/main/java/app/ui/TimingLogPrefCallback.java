/*
 * Saves timingLogEnabled to "sp_account" under "enable_timing_log" each time a watched property
 * changes. propertyId is not checked, so the current flag is written on every call, and apply
 * commits the edit asynchronously.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.databinding.Observable;

import java.util.HashMap;

public final class TimingLogPrefCallback extends Observable.OnPropertyChangedCallback {
    public final DebugViewModel owner;

    public TimingLogPrefCallback(DebugViewModel owner) {
        this.owner = owner;
    }

    @Override
    public void onPropertyChanged(Observable sender, int propertyId) {
        Context context = owner.activity;
        boolean enabled = owner.timingLogEnabled.get();
        // Reading the static field makes sure GameEnv is initialised
        HashMap entries = GameEnv.cache;
        SharedPreferences.Editor editor = context.getSharedPreferences("sp_account", 4).edit();
        editor.putBoolean("enable_timing_log", enabled);
        editor.apply();
    }
}
