/*
 * Themed Dialog carrying a SettingsViewModel, which callers set after construction.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

final public class PermissionDialog extends Dialog {

    public SettingsViewModel permissionModel;

    public PermissionDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
}
