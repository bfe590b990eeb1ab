/*
 * Dismisses its PermissionDialog on any change to the observed property, whatever the new value
 * is.
 */
package app.ui;

import androidx.databinding.Observable;

final public class DialogDismissCallback extends Observable.OnPropertyChangedCallback {

    public final PermissionDialog dialog;

    public DialogDismissCallback(PermissionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onPropertyChanged(Observable sender, int propertyId) {
        dialog.dismiss();
    }
}
