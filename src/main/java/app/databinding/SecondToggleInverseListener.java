package app.databinding;

import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;

import app.ui.SettingsViewModel;

/**
 * Two-way binding from a check box to the view model. Kind 0 maps fpsCheck to userLocationValue, and
 * any other kind maps logCheck to recordValue. If the view model or the field is null, the change is
 * dropped.
 */
public final class SecondToggleInverseListener implements InverseBindingListener {
    public final int kind;
    public final BaseDebugOptionsBinding binding;

    @Override
    public final void onChange() {
        switch (kind) {
            case 0: {
                boolean checked = binding.fpsCheck.isChecked();
                SettingsViewModel viewModel = binding.viewModel;
                if (viewModel != null) {
                    ObservableBoolean enabled = viewModel.userLocationValue;
                    if (enabled != null) {
                        enabled.set(checked);
                    }
                }
                break;
            }
            default: {
                boolean checked = binding.logCheck.isChecked();
                SettingsViewModel viewModel = binding.viewModel;
                if (viewModel != null) {
                    ObservableBoolean enabled = viewModel.recordValue;
                    if (enabled != null) {
                        enabled.set(checked);
                    }
                }
                break;
            }
        }
    }

    public SecondToggleInverseListener(BaseDebugOptionsBinding binding, int kind) {
        this.kind = kind;
        this.binding = binding;
    }
}
