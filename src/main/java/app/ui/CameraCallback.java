package app.ui;

import androidx.databinding.Observable;

/**
 * Writes the new camera value into the settings scope whenever the observed property changes.
 */
public final class CameraCallback

        extends Observable.OnPropertyChangedCallback {
    public final OpenSettingViewModel owner;

    public CameraCallback(OpenSettingViewModel viewModel) {
        owner = viewModel;
    }

    @Override
    public final void onPropertyChanged(Observable sender, int propertyId) {
        GameDataUtil.setScope(owner.settings, "scope.camera", owner.camera.get());
    }
}
