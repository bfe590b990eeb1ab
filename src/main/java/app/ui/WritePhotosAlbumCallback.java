/*
 * Data-binding property callback: whenever the owner's photo-album write value changes, it is
 * saved as the "scope.writePhotosAlbum" permission for the owner's game id.
 */
package app.ui;

import androidx.databinding.Observable;

public final class WritePhotosAlbumCallback extends Observable.OnPropertyChangedCallback {
    public final SettingsViewModel owner;

    public WritePhotosAlbumCallback(SettingsViewModel viewModel) {
        owner = viewModel;
    }

    @Override
    public final void onPropertyChanged(Observable sender, int propertyId) {
        PermissionUtils.setScopePermission(owner.gameId, "scope.writePhotosAlbum", owner.writePhotosValue.get());
    }
}
