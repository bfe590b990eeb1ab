/*
 * Holds the views of a settings screen as public final fields: one icon, five row layouts and five
 * check boxes, each assigned exactly once in the constructor. The view model sits in a mutable
 * slot that a concrete subclass fills through setViewModel. The check-box toggle listeners read
 * these fields and that slot when a box changes, and push the new checked state into the view
 * model.
 */
package app.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.SettingsViewModel;

/**
 * Base binding for the open-setting screen. It holds the rows and check boxes that the generated
 * subclass binds to a SettingsViewModel.
 */
public abstract class BaseDebugOptionsBinding extends ViewDataBinding {

    /**
     * Starts null and is the only non-final field. Code that reads it, such as the toggle
     * listeners, checks for null before use.
     */
    public SettingsViewModel viewModel;
    public final ImageView iconView;
    public final RelativeLayout timingRow;
    public final RelativeLayout shareRow;
    public final RelativeLayout statusRow;
    public final RelativeLayout portRow;
    public final RelativeLayout connectRow;
    public final CheckBox debugCheck;
    public final CheckBox fpsCheck;
    public final CheckBox waitingCheck;
    public final CheckBox timingCheck;
    public final CheckBox logCheck;

    public BaseDebugOptionsBinding(DataBindingComponent bindingComponent, View root, ImageView iconView, RelativeLayout timingRow, RelativeLayout shareRow, RelativeLayout statusRow, RelativeLayout portRow, RelativeLayout connectRow, CheckBox debugCheck, CheckBox fpsCheck, CheckBox waitingCheck, CheckBox timingCheck, CheckBox logCheck) {
        // The third argument is the data-binding local field count, which reserves ten observable
        // registration slots for the subclass.
        super((Object) bindingComponent, root, 10);
        this.iconView = iconView;
        this.timingRow = timingRow;
        this.shareRow = shareRow;
        this.statusRow = statusRow;
        this.portRow = portRow;
        this.connectRow = connectRow;
        this.debugCheck = debugCheck;
        this.fpsCheck = fpsCheck;
        this.waitingCheck = waitingCheck;
        this.timingCheck = timingCheck;
        this.logCheck = logCheck;
    }

    /**
     * Implementations store the model here and schedule a rebind, so the views pick up its values.
     */
    public abstract void setViewModel(SettingsViewModel viewModel);
}
