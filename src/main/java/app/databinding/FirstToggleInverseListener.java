package app.databinding;

import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;

import ui.OpenSettingViewModel;

/**
 * Two-way binding from a check box to the view model. Kind 0 maps debugCheck to debugEnabled, and
 * any other kind maps timingCheck to timingEnabled. If the view model or the field is null, the
 * change is dropped.
 */
public final class FirstToggleInverseListener implements InverseBindingListener {
    public final int kind;
    public final OpenSettingBinding binding;

    @Override
    public final void onChange() {
        switch (kind) {
            case 0: {
                boolean checked = binding.debugCheck.isChecked();
                OpenSettingViewModel viewModel = binding.viewModel;
                if (viewModel != null) {
                    ObservableBoolean enabled = viewModel.debugEnabled;
                    if (enabled != null) {
                        enabled.set(checked);
                    }
                }
                break;
            }
            default: {
                boolean checked = binding.timingCheck.isChecked();
                OpenSettingViewModel viewModel = binding.viewModel;
                if (viewModel != null) {
                    ObservableBoolean enabled = viewModel.timingEnabled;
                    if (enabled != null) {
                        enabled.set(checked);
                    }
                }
                break;
            }
        }
    }

    public FirstToggleInverseListener(OpenSettingBinding binding, int kind) {
        this.kind = kind;
        this.binding = binding;
    }
}
