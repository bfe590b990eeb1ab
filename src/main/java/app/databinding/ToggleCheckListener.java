/*
 * Inverse-binding callback that writes a toggle's checked state into the bound DebugViewModel.
 * Kind 0 copies mboundView5 into debuggerWaiting, and any other kind copies enableSwitch into
 * vConsoleEnabled.
 */
package app.databinding;

import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;

import app.ui.DebugViewModel;

public final class ToggleCheckListener implements InverseBindingListener {
    public final int kind;
    public final DebugOptionsBinding binding;

    public ToggleCheckListener(DebugOptionsBinding binding, int kind) {
        this.kind = kind;
        this.binding = binding;
    }

    @Override
    public final void onChange() {
        switch (this.kind) {
            case 0: {
                boolean checked = this.binding.mboundView5.isChecked();
                DebugViewModel vm = this.binding.viewModel;
                // When the view model or the field is null the toggle's state is not stored
                // anywhere.
                if (vm != null) {
                    ObservableBoolean waitingEnabled = vm.debuggerWaiting;
                    if (waitingEnabled != null) {
                        waitingEnabled.set(checked);
                    }
                }
                break;
            }
            default: {
                boolean checked = this.binding.enableSwitch.isChecked();
                DebugViewModel vm = this.binding.viewModel;
                if (vm != null) {
                    ObservableBoolean enabled = vm.vConsoleEnabled;
                    if (enabled != null) {
                        enabled.set(checked);
                    }
                }
                break;
            }
        }
    }
}
