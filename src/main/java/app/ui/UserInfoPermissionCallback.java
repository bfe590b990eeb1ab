/*
 * On any change, writes the model's userInfoValue as scope.userInfo, which PermissionUtils stores
 * inside the extra-info JSON.
 */
package app.ui;

import androidx.databinding.Observable;

final public class UserInfoPermissionCallback extends Observable.OnPropertyChangedCallback {

    public final SettingsViewModel model;

    public UserInfoPermissionCallback(SettingsViewModel model) {
        this.model = model;
    }

    @Override
    public final void onPropertyChanged(Observable sender, int propertyId) {
        PermissionUtils.setScopePermission(model.gameId, "scope.userInfo", model.userInfoValue.get());
    }
}
