/*
 * Base view model that holds the activity, observable data, loading and console fields, a
 * saved-state bundle and a host. restoreState replaces the bundle. setGameInfo starts loading on
 * the host's GameViewModel with that bundle.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import app.playback.ComponentHolder;

public class FinishFlag {
    public final Activity activity;
    public final ObservableField<String> data;
    public final ObservableBoolean loading;
    public final ObservableBoolean vConsoleEnabled;
    public Bundle state;
    public String pageTitle;

    public ComponentHolder host;

    public FinishFlag(Activity activity) {
        this.activity = activity;
        data = new ObservableField<>();
        loading = new ObservableBoolean(false);
        vConsoleEnabled = new ObservableBoolean(false);
        state = new Bundle();
        pageTitle = "";
    }

    public void restoreState(Bundle state) {
        this.state = state;
    }

    public void setGameInfo(GameInfo gameInfo) {
        // host must be set and its target must be a GameViewModel. state is the last bundle given
        // to restoreState, or the empty one from construction.
        ComponentHolder host = this.host;
        ((GameViewModel) host.target).modelLoader.startLoading(gameInfo, this.state);
    }
}
