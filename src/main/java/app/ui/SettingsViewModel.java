/*
 * Holds the dialog's state as observable flags that all start false, so a bound layout updates
 * when any of them changes. Each scope pairs a visibility flag with a tick flag.
 */
package app.ui;

import androidx.databinding.ObservableBoolean;
import androidx.lifecycle.ViewModel;

/**
 * View model of the game's permission-scope dialog (open_setting_dialog_layout). For each scope,
 * the Scope flag shows its row (the game has asked for it) and the Value flag is its tick.
 * changeNotifier flips when the dialog's close icon is tapped. The dialog's owner saves each Value
 * for gameId through the scope callbacks (LocationPermissionCallback, CameraCallback,
 * RecordPermissionCallback, UserInfoPermissionCallback, WritePhotosAlbumCallback).
 */
public final class SettingsViewModel extends ViewModel {
    public String gameId;
    /**
     * ObservableBoolean notifies only when its value changes, so a signal must toggle it rather
     * than set true again. Listeners should react to each change, not to the value true.
     */
    public final ObservableBoolean changeNotifier = new ObservableBoolean(false);

    public final ObservableBoolean userLocationScope = new ObservableBoolean(false);
    public final ObservableBoolean userLocationValue = new ObservableBoolean(false);
    public final ObservableBoolean cameraScope = new ObservableBoolean(false);
    public final ObservableBoolean cameraValue = new ObservableBoolean(false);
    public final ObservableBoolean recordScope = new ObservableBoolean(false);
    public final ObservableBoolean recordValue = new ObservableBoolean(false);
    public final ObservableBoolean userInfoScope = new ObservableBoolean(false);
    public final ObservableBoolean userInfoValue = new ObservableBoolean(false);
    public final ObservableBoolean writePhotosScope = new ObservableBoolean(false);
    public final ObservableBoolean writePhotosValue = new ObservableBoolean(false);
}
