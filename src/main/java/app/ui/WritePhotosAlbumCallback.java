package app.ui;

import androidx.databinding.Observable;

/**
 * Writes the new writePhotosAlbum value into the settings scope whenever the observed property
 * changes.
 */
public final class WritePhotosAlbumCallback extends Observable.OnPropertyChangedCallback {
    public final OpenSettingViewModel owner;

    public WritePhotosAlbumCallback(OpenSettingViewModel viewModel) {
        owner = viewModel;
    }

    @Override
    public final void onPropertyChanged(Observable sender, int propertyId) {
        GameDataUtil.setScope(owner.settings, "scope.writePhotosAlbum", owner.writePhotosAlbum.get());
    }
}
