package app.databinding;

import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;

import app.ui.SettingsViewModel;

/**
 * Two-way binding from a check box to the view model. Kind 0 maps debugCheck to cameraValue, and
 * any other kind maps timingCheck to writePhotosValue. If the view model or the field is null, the
 * change is dropped.
 */
public final class FirstToggleInverseListener implements InverseBindingListener {
    public final int kind;
    public final BaseDebugOptionsBinding binding;

    @Override
    public final void onChange() {
        switch (kind) {
            case 0: {
                boolean checked = binding.debugCheck.isChecked();
                SettingsViewModel viewModel = binding.viewModel;
                if (viewModel != null) {
                    ObservableBoolean enabled = viewModel.cameraValue;
                    if (enabled != null) {
                        enabled.set(checked);
                    }
                }
                break;
            }
            default: {
                boolean checked = binding.timingCheck.isChecked();
                SettingsViewModel viewModel = binding.viewModel;
                if (viewModel != null) {
                    ObservableBoolean enabled = viewModel.writePhotosValue;
                    if (enabled != null) {
                        enabled.set(checked);
                    }
                }
                break;
            }
        }
    }

    public FirstToggleInverseListener(BaseDebugOptionsBinding binding, int kind) {
        this.kind = kind;
        this.binding = binding;
    }
}
