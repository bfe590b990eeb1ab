/*
 * Declares the abstract binding for the settings layout. It holds the action button, enable
 * switch, submit button, label, input field and hint views, together with a DebugViewModel
 * reference, and leaves setViewModel to a concrete subclass.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.DebugViewModel;

public abstract class SettingsBinding extends ViewDataBinding {
    public final ImageButton actionButton;
    public final Switch enableSwitch;
    public final TextView hintText;
    public final EditText inputField;
    public final TextView labelText;
    public final Button submitButton;
    public DebugViewModel viewModel;

    public SettingsBinding(DataBindingComponent bindingComponent, View root, ImageButton actionButton, Switch enableSwitch, Button submitButton, TextView labelText, EditText inputField, TextView hintText) {
        // Registers nine local observable slots with the base binding; every updateRegistration
        // index a subclass uses must stay below nine.
        super((Object) bindingComponent, root, 9);
        this.actionButton = actionButton;
        this.enableSwitch = enableSwitch;
        this.submitButton = submitButton;
        this.labelText = labelText;
        this.inputField = inputField;
        this.hintText = hintText;
    }

    public abstract void setViewModel(DebugViewModel debugViewModel);
}
