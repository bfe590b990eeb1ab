/*
 * On any change, writes the model's current recordValue as the game's scope.record permission.
 */
package app.ui;

import androidx.databinding.Observable;

final public class RecordPermissionCallback extends Observable.OnPropertyChangedCallback {

    public final SettingsViewModel model;

    public RecordPermissionCallback(SettingsViewModel model) {
        this.model = model;
    }

    @Override
    public final void onPropertyChanged(Observable sender, int propertyId) {
        PermissionUtils.setScopePermission(model.gameId, "scope.record", model.recordValue.get());
    }
}
