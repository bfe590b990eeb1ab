/*
 * Reacts to a change of the FPS display setting by saving its current value under show_FPS in the
 * sp_account preferences, on every change.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.databinding.Observable;

import java.util.HashMap;

public final class FpsPreferenceCallback extends Observable.OnPropertyChangedCallback {
   public final DebugViewModel settings;

   public FpsPreferenceCallback(DebugViewModel settings) {
      this.settings = settings;
   }

   @Override
   public void onPropertyChanged(Observable sender, int propertyId) {
      // Turning FPS off also switches the vConsole off, but turning FPS on leaves the vConsole
      // unchanged.
      if(!this.settings.showFps.get()) {
         this.settings.vConsoleEnabled.set(false);
      }

      Context ctx = this.settings.activity;
      boolean value = this.settings.showFps.get();
      HashMap values = GameEnv.cache;
      SharedPreferences.Editor editor = ctx.getSharedPreferences("sp_account", 4).edit();
      editor.putBoolean("show_FPS", value);
      editor.apply();
   }
}
