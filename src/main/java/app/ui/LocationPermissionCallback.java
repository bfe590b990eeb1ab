/*
 * On any change, writes the model's current userLocationValue as the game's scope.userLocation
 * permission.
 */
package app.ui;

import androidx.databinding.Observable;

final public class LocationPermissionCallback extends Observable.OnPropertyChangedCallback {

    public final SettingsViewModel model;

    public LocationPermissionCallback(SettingsViewModel model) {
        this.model = model;
    }

    @Override
    public final void onPropertyChanged(Observable sender, int propertyId) {
        PermissionUtils.setScopePermission(model.gameId, "scope.userLocation", model.userLocationValue.get());
    }
}
