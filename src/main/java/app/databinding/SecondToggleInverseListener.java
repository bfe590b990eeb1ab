package app.databinding;

import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;

import ui.OpenSettingViewModel;

/**
 * Two-way binding from a check box to the view model. Kind 0 maps fpsCheck to fpsEnabled, and any
 * other kind maps logCheck to logEnabled. If the view model or the field is null, the change is
 * dropped.
 */
public final class SecondToggleInverseListener implements InverseBindingListener {
    public final int kind;
    public final OpenSettingBinding binding;

    @Override
    public final void onChange() {
        switch (kind) {
            case 0: {
                boolean checked = binding.fpsCheck.isChecked();
                OpenSettingViewModel viewModel = binding.viewModel;
                if (viewModel != null) {
                    ObservableBoolean enabled = viewModel.fpsEnabled;
                    if (enabled != null) {
                        enabled.set(checked);
                    }
                }
                break;
            }
            default: {
                boolean checked = binding.logCheck.isChecked();
                OpenSettingViewModel viewModel = binding.viewModel;
                if (viewModel != null) {
                    ObservableBoolean enabled = viewModel.logEnabled;
                    if (enabled != null) {
                        enabled.set(checked);
                    }
                }
                break;
            }
        }
    }

    public SecondToggleInverseListener(OpenSettingBinding binding, int kind) {
        this.kind = kind;
        this.binding = binding;
    }
}
