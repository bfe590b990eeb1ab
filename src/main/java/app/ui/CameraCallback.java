/*
 * Data-binding property callback: whenever the owner's camera value changes, it is saved as the
 * "scope.camera" permission for the owner's game id.
 */
package app.ui;

import androidx.databinding.Observable;

public final class CameraCallback

        extends Observable.OnPropertyChangedCallback {
    public final SettingsViewModel owner;

    public CameraCallback(SettingsViewModel viewModel) {
        owner = viewModel;
    }

    @Override
    public final void onPropertyChanged(Observable sender, int propertyId) {
        PermissionUtils.setScopePermission(owner.gameId, "scope.camera", owner.cameraValue.get());
    }
}
